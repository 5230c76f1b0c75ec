package cn.lormedex.feizao.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.live.ui.ManageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserCardDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();
    private final View.OnClickListener items = v -> clicks.add("item " + v.getResources().getResourceEntryName(v.getId()) + " " + v.getTag());
    private final View.OnClickListener buttons = v -> clicks.add("button " + v.getResources().getResourceEntryName(v.getId()) + " " + v.getTag());

    private UserCardDialog card(String uType, String uid, boolean self) {
        // as the room's createPersonalCardDialog sets it up
        UserCardDialog card = new UserCardDialog(activity, "小明", uType, uid, "100", true);
        card.setSourceTag(null);
        card.setSelf(self);
        card.setOnItemClickListener(items);
        card.setOnButtonClickListener(buttons);
        card.showDialog();
        return card;
    }

    @Test
    public void theCardsButtonsReachTheirListeners() {
        UserCardDialog anchor = card("2", "100", false);
        assertEquals("小明", ((TextView) anchor.findViewById(R.id.tv_card_nickname)).getText().toString());
        assertEquals(View.GONE, anchor.findViewById(R.id.item_user_manage).getVisibility());
        for (int id : new int[]{R.id.item_focus, R.id.item_speak, R.id.item_chat, R.id.item_user_report, R.id.item_person_info}) {
            assertTrue(anchor.isShowing());
            assertEquals(View.VISIBLE, anchor.findViewById(id).getVisibility());
            anchor.findViewById(id).performClick();
            anchor.showDialog();
        }
        assertEquals("[button item_focus true, button item_speak null, button item_chat null, item item_user_report null, item item_person_info null]",
                clicks.toString());

        clicks.clear();
        UserCardDialog user = card("1", "7", false);
        assertEquals(View.GONE, user.findViewById(R.id.item_focus).getVisibility());
        user.findViewById(R.id.item_user_manage).performClick();
        assertFalse(user.isShowing());
        assertEquals("[item item_user_manage false]", clicks.toString());

        UserCardDialog self = card("1", "7", true);
        for (int id : new int[]{R.id.item_focus, R.id.item_speak, R.id.item_chat, R.id.item_user_report, R.id.item_user_manage}) {
            assertEquals(View.GONE, self.findViewById(id).getVisibility());
        }
        assertEquals(Gravity.BOTTOM, self.getWindow().getAttributes().gravity);
    }

    @Test
    public void manageOffersUnbanForABannedUserAndBanOtherwise() {
        ManageDialog manage = new ManageDialog(activity);
        manage.setOnItemClickListener(items);
        View root = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        TextView banned = (TextView) manage.getContentView().findViewById(R.id.dialog_tv_banned);

        manage.setBanned(true);
        manage.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        assertEquals("取消禁言", banned.getText().toString());
        banned.performClick();
        assertFalse(manage.isShowing());

        manage.setBanned(false);
        manage.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        assertEquals("禁言", banned.getText().toString());
        manage.getContentView().findViewById(R.id.dialog_tv_ti).performClick();
        manage.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        manage.getContentView().findViewById(R.id.dialog_tv_cancel).performClick();
        assertFalse(manage.isShowing());
        assertEquals("[item dialog_tv_banned null, item dialog_tv_ti null]", clicks.toString());
    }
}
