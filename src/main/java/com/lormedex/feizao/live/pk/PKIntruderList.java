/*
 * Wraps one list of PK intruders that is created once and then refilled or edited in place. A null
 * or empty replacement is ignored, so the old entries stay. Lookups come in two kinds: indexOfId
 * matches the id field, while indexOfIntruder uses PKIntruder.equals and so matches by mid. The
 * list is created in the constructor and never replaced, so getIntruders always hands out that
 * same object.
 */
package com.lormedex.feizao.live.pk;

import java.util.ArrayList;
import java.util.List;

public class PKIntruderList {

    private List<PKIntruder> intruders;

    public PKIntruderList() {
        intruders = new ArrayList<>();
    }

    public List<PKIntruder> getIntruders() {
        // Returns the live backing list, not a copy, so the caller's changes show up here.
        return intruders;
    }

    public void setIntruders(List<PKIntruder> intruders) {
        // A null or empty argument leaves the current entries in place; it does not clear them.
        if (intruders != null && intruders.size() != 0) {
            this.intruders.clear();
            this.intruders.addAll(intruders);
        }
    }

    /**
     * Scans from the front and returns the first position whose id equals the argument, or -1 when
     * there is no match.
     */
    public int indexOfId(String id) {
        for (int i = 0; i < intruders.size(); i++) {
            if (intruders.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public void addIntruder(PKIntruder intruder) {
        intruders.add(intruder);
    }

    public int indexOfIntruder(PKIntruder intruder) {
        // Goes through PKIntruder.equals, so it finds the first entry with the same mid even if
        // the id differs.
        return intruders.indexOf(intruder);
    }
    public PKIntruder getIntruder(int position) {
        PKIntruder intruder;
        // An out-of-range position, for example 5 in a list of 3, returns null instead of
        // throwing.
        try {
            intruder = intruders.get(position);
        } catch (Exception e) {
            intruder = null;
        }
        return intruder;
    }

    public void removeIntruder(int position) {
        // Unlike getIntruder, an out-of-range position throws here.
        intruders.remove(position);
    }

    public void clear() {
        intruders.clear();
    }

    public int getCount() {
        return intruders.size();
    }
}
