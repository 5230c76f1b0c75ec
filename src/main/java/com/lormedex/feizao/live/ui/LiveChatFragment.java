/*
 * Public chat list for a live room. Builder methods turn room events into spannable lines, and
 * addMessage appends them to the list shown through an ArrayAdapter. In each line the nickname is
 * a ClickableSpan that reports the nickname and uid to ChatClickListener, while the level prefix
 * and notice text get colors. The builders don't add anything themselves, so the caller passes
 * their result to addMessage. Messages added before onCreateView are kept and appear once the
 * adapter exists.
 */
package com.lormedex.feizao.live.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormedex.feizao.live.model.OnLoginBean;
import com.lormedex.feizao.live.model.OnSendGifBean;
import com.lormedex.feizao.live.model.OnSendMsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间公屏：每条消息一行，点昵称打开用户卡片，最新的一条始终可见
 */
public class LiveChatFragment extends Fragment {

    private static final int COLOR_NAME = Color.parseColor("#ffd54f");
    private static final int COLOR_LEVEL = Color.parseColor("#ff80ab");
    private static final int COLOR_SYSTEM = Color.parseColor("#4fc3f7");
    private static final int COLOR_NOTICE = Color.parseColor("#ff8a65");
    private static final int COLOR_HIGH_LEVEL = Color.parseColor("#ffeb3b");

    public interface ChatClickListener {
        void onClick(String name, String uid);
    }

    public interface OnChatTouchListener {
        boolean onChatTouch(View v, MotionEvent event);
    }

    private final ChatClickListener clickListener;
    private OnChatTouchListener touchListener;
    private final List<CharSequence> messages = new ArrayList<>();
    private ArrayAdapter<CharSequence> adapter;
    private ListView listView;

    public LiveChatFragment(ChatClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnChatTouchListener(OnChatTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setDivider(null);
        // Together with stackFromBottom this keeps the newest line at the bottom and scrolls to it
        // on every change.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setStackFromBottom(true);
        // Resource 0 is never inflated because getView is overridden. The adapter shares the
        // messages list, so adding to it and notifying is enough.
        adapter = new ArrayAdapter<CharSequence>(getActivity(), 0, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = (TextView) convertView;
                if (text == null) {
                    text = new TextView(getContext());
                    text.setTextColor(Color.WHITE);
                    text.setTextSize(13);
                    text.setPadding(8, 4, 8, 4);
                    // 昵称上的 ClickableSpan 需要它才能响应点击
                    text.setMovementMethod(LinkMovementMethod.getInstance());
                    // Rows with LinkMovementMethod take touches themselves, so the row also
                    // forwards them to the chat touch listener.
                    text.setOnTouchListener(chatTouchListener);
                }
                text.setText(getItem(position));
                return text;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnTouchListener(chatTouchListener);
        return listView;
    }

    private final View.OnTouchListener chatTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false without a listener, so the list and the spans keep their normal touch
            // handling.
            return touchListener != null && touchListener.onChatTouch(v, event);
        }
    };

    public void addMessage(CharSequence message) {
        messages.add(message);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Scrolls to the newly added last row.
            listView.setSelection(messages.size() - 1);
        }
    }

    public void addNoticeMessage(SpannableString message) {
        addMessage(message);
    }

    /**
     * type 标明消息的种类（1：进场）
     */
    public void addTypedMessage(SpannableStringBuilder message, int type) {
        addMessage(message);
    }

    /**
     * 公屏上的系统提示，加到列表并返回这一行
     */
    public SpannableString addSystemTip(String tip) {
        SpannableString line = buildSystemMessage(tip);
        addMessage(line);
        return line;
    }

    public void clear() {
        messages.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 系统消息，如 PK 结果
     */
    public SpannableString buildMessage(String text) {
        return colored(text, COLOR_SYSTEM);
    }

    /**
     * 用户的动作，如送心："等级 昵称 送了心 x数量"
     */
    public SpannableStringBuilder buildMessage(String uid, String nickname, String level, String userType, String familyMedal,
                                               String text, String count, String guardType, String extra, String fansMedal) {
        // Builds the level prefix and clickable name, then the text, then " x"+count only when
        // count is non-empty. Example: level "5", name "A", text " sent a heart", count "3" gives
        // "Lv.5 A sent a heart x3".
        SpannableStringBuilder sb = userPrefix(uid, nickname, level);
        sb.append(text);
        if (!TextUtils.isEmpty(count)) {
            sb.append(" x").append(count);
        }
        return sb;
    }

    /**
     * 公聊："等级 昵称：内容"，17 级以上的内容高亮
     */
    public SpannableStringBuilder buildChatMessage(boolean highLevel, OnSendMsgBean bean) {
        // The numeric level is turned into a String for the prefix.
        SpannableStringBuilder sb = userPrefix(bean.fromUid, bean.fromNickName, "" + bean.fromLevel);
        sb.append("：");
        // Whether the content counts as high-level is decided by the caller.
        if (highLevel) {
            sb.append(colored(bean.msg, COLOR_HIGH_LEVEL));
        } else {
            sb.append(bean.msg);
        }
        return sb;
    }

    public SpannableStringBuilder buildEnterMessage(OnLoginBean bean, String text) {
        return userPrefix(bean.uId, bean.nickName, "" + bean.level).append(text);
    }

    public SpannableStringBuilder buildGiftMessage(OnSendGifBean bean) {
        // The null level means gift lines carry no level prefix.
        SpannableStringBuilder sb = userPrefix(bean.fromUid, bean.fromNickName, null);
        sb.append(colored(" 送了" + bean.pName + " x" + bean.num, COLOR_LEVEL));
        return sb;
    }

    /**
     * 关注、分享等："等级 昵称 关注了主播"
     */
    public SpannableStringBuilder buildUserActionMessage(String uid, String nickname, String type, String level, String familyMedal,
                                                         String text, String medals, String moderatorLevel, String guardType, String fansMedal) {
        return userPrefix(uid, nickname, level).append(text);
    }

    /**
     * 禁言、取消禁言："昵称 被管理员 操作者 禁言"
     */
    public SpannableStringBuilder buildAdminNoticeMessage(String uid, String nickname, String level, String medals,
                                                          String byAdmin, String operatorNickname, String tip) {
        SpannableStringBuilder sb = userPrefix(uid, nickname, level);
        sb.append(colored(" " + byAdmin + " " + operatorNickname + " " + tip, COLOR_NOTICE));
        return sb;
    }

    /**
     * 设置、取消管理员，踢出房间："昵称 被主播设为管理员"
     */
    public SpannableStringBuilder buildUserNoticeMessage(String uid, String nickname, String level, String medals, String text) {
        return userPrefix(uid, nickname, level).append(colored(" " + text, COLOR_NOTICE));
    }

    /**
     * 用户升级："恭喜 昵称 升级到 等级"
     */
    public SpannableStringBuilder buildUserInfoMessage(String uid, String nickname, String medals, String level) {
        // Level-up lines start with colored text instead of a level prefix.
        SpannableStringBuilder sb = new SpannableStringBuilder(colored("恭喜 ", COLOR_SYSTEM));
        sb.append(name(uid, nickname));
        sb.append(colored(" 升级到 Lv." + level, COLOR_SYSTEM));
        return sb;
    }

    public SpannableString buildSystemMessage(String msg) {
        return colored("系统消息：" + msg, COLOR_SYSTEM);
    }

    /**
     * 被管理员踢出房间的通知
     */
    public SpannableString buildTiMessage(String msg) {
        return colored(msg, COLOR_NOTICE);
    }

    private SpannableStringBuilder userPrefix(String uid, String nickname, String level) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Example: level "12" gives the prefix "Lv.12 " before the nickname; an empty or null
        // level adds nothing.
        if (!TextUtils.isEmpty(level)) {
            sb.append(colored("Lv." + level + " ", COLOR_LEVEL));
        }
        return sb.append(name(uid, nickname));
    }

    // 昵称，点击交给 ChatClickListener
    private SpannableString name(final String uid, final String nickname) {
        // A null nickname gives an empty, unclickable span, but the click handler still receives
        // the original nickname.
        SpannableString name = new SpannableString(nickname == null ? "" : nickname);
        name.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickListener != null) {
                    clickListener.onClick(nickname, uid);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super sets only the color, so the name is not
                // underlined like a default link.
                ds.setColor(COLOR_NAME);
            }
        }, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return name;
    }

    private static SpannableString colored(String text, int color) {
        // Null text becomes an empty string, so the span range stays valid.
        SpannableString string = new SpannableString(text == null ? "" : text);
        string.setSpan(new ForegroundColorSpan(color), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }
}
