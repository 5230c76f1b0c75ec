/*
 * Compares two lists by content.
 */
package com.lormedex.feizao.common;

import java.util.List;

public class ListUtils {

    // 两个列表内容不同（含一个为null）时返回true
    public static boolean isDifferent(List<?> a, List<?> b) {
        // List.equals is order-sensitive, so [1,2] and [2,1] differ.
        return a == null ? b != null : !a.equals(b);
    }
}
