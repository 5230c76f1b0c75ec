/*
 * Shows one private conversation as a plain text list. onStart registers for incoming messages,
 * reloads the history and marks the conversation read, and onStop unregisters. Incoming messages
 * for other conversations are skipped; matching ones are appended and marked read while the helper
 * reports the conversation shown. Sending trims the input, sends it through RongIM and appends the
 * returned message. conversationModel must be set before onCreateView, since the title and every
 * RongIM call read it.
 */
package com.lormedex.feizao.rongcloud.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.emoji.EmojiHelper;
import com.lormedex.feizao.listener.ViewClickListener;
import com.lormedex.feizao.rongcloud.model.RongConversationModel;
import com.lormedex.feizao.rongcloud.utils.RongCloudHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

/**
 * 一个私信会话：消息列表、输入框、发送
 */
public class RongCloudConversationFragment extends Fragment implements RongIM.OnReceiveMessageListener {

    /**
     * 输入面板展开、收起
     */
    public interface EmotionBroadListener {
        /**
         * height is the board's laid-out height in pixels after it became visible.
         */
        void onBoardExpanded(int height);

        void onBoardCollapsed();
    }

    private RongConversationModel conversationModel;
    private ViewClickListener viewClickListener;
    private EmotionBroadListener emotionBroadListener;
    private ArrayAdapter<String> messageAdapter;
    private EditText inputText;

    public void setConversationModel(RongConversationModel conversationModel) {
        this.conversationModel = conversationModel;
    }

    public RongConversationModel getConversationModel() {
        return conversationModel;
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public void setEmotionBroadListener(EmotionBroadListener emotionBroadListener) {
        this.emotionBroadListener = emotionBroadListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated unattached; the fragment machinery adds it to the container.
        View view = inflater.inflate(R.layout.fragment_rongcloud_conversation, container, false);
        ((TextView) view.findViewById(R.id.conversation_title)).setText(conversationModel.getUIConversationTitle());
        // The adapter holds built display strings, one per message, not Message objects.
        messageAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.conversation_messages)).setAdapter(messageAdapter);
        inputText = view.findViewById(R.id.conversation_input);
        view.findViewById(R.id.conversation_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        // Forwards the clicked view to viewClickListener; with no listener the tap does nothing.
        view.findViewById(R.id.live_conversation_buy_prop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewClickListener != null) {
                    viewClickListener.onClick(v);
                }
            }
        });
        // Must run after inputText is assigned, because the emoji callbacks edit it.
        initEmojiBoard((LinearLayout) view.findViewById(R.id.conversation_emoji_board),
                view.findViewById(R.id.conversation_emoji));
        return view;
    }

    // 表情面板：点表情按钮展开、再点收起，选中的表情插到光标处
    private void initEmojiBoard(final LinearLayout board, View emojiButton) {
        new EmojiHelper(getActivity(), board).setEmojiListener(new EmojiHelper.OnFaceListener() {
            @Override
            public void onFaceSelected(SpannableString face) {
                // The face is inserted at the selection start; any selected text stays in place
                // after it.
                inputText.getText().insert(inputText.getSelectionStart(), face);
            }

            @Override
            public void onFaceDeleted() {
                // Deletes the one character before the cursor; at position 0 nothing is removed.
                int selectionStart = inputText.getSelectionStart();
                if (selectionStart > 0) {
                    inputText.getText().delete(selectionStart - 1, selectionStart);
                }
            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap hides a visible board and reports the collapse instead of
                // expanding.
                if (board.getVisibility() == View.VISIBLE) {
                    board.setVisibility(View.GONE);
                    if (emotionBroadListener != null) {
                        emotionBroadListener.onBoardCollapsed();
                    }
                    return;
                }
                board.setVisibility(View.VISIBLE);
                // Posted so the height is read after layout; read right after turning VISIBLE from
                // GONE, it would still be 0.
                board.post(new Runnable() {
                    @Override
                    public void run() {
                        if (emotionBroadListener != null) {
                            emotionBroadListener.onBoardExpanded(board.getHeight());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so messages arrive only while the fragment is
        // started.
        RongIM.getInstance().addOnReceiveMessageListener(this);
        // Cleared first so each restart does not append the history a second time.
        messageAdapter.clear();
        for (Message message : RongIM.getInstance().getHistoryMessages(conversationModel.getConversationType(),
                conversationModel.getConversationTargetId())) {
            messageAdapter.add(buildText(message));
        }
        // 打开会话即已读
        RongIM.getInstance().clearMessagesUnreadStatus(conversationModel.getConversationType(),
                conversationModel.getConversationTargetId());
    }

    @Override
    public void onStop() {
        super.onStop();
        RongIM.getInstance().removeOnReceiveMessageListener(this);
    }

    @Override
    public void onReceived(Message message) {
        // Both the conversation type and the target id must match this conversation.
        if (message.getConversationType() != conversationModel.getConversationType()
                || !message.getTargetId().equals(conversationModel.getConversationTargetId())) {
            return;
        }
        messageAdapter.add(buildText(message));
        // Marks the message read only while the helper reports the conversation as shown.
        if (RongCloudHelper.getInstance().isConversationShown()) {
            RongIM.getInstance().clearMessagesUnreadStatus(message.getConversationType(), message.getTargetId());
        }
    }

    private void sendMessage() {
        String text = inputText.getText().toString().trim();
        // Empty or whitespace-only input is not sent and the box keeps its text.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Message message = RongIM.getInstance().sendMessage(conversationModel.getConversationType(),
                conversationModel.getConversationTargetId(), text);
        // The message returned by sendMessage is appended directly, then the input is cleared.
        messageAdapter.add(buildText(message));
        inputText.setText("");
    }

    private String buildText(Message message) {
        // Own sent messages are labelled with the conversation_me string and all others with the
        // conversation title; the label and the message content fill the conversation_message
        // format.
        String sender = message.getMessageDirection() == Message.MessageDirection.SEND
                ? getString(R.string.conversation_me) : conversationModel.getUIConversationTitle();
        return getString(R.string.conversation_message, sender, message.getContent());
    }
}
