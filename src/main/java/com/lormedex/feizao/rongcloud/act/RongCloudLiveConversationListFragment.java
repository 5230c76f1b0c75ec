/*
 * Shows a live room's private-message panel. It lists conversations with the current anchor's
 * private conversation pinned first, and opening one (by tapping it or through openConversation)
 * puts a RongCloudConversationFragment into the conversation_content container and hides the list.
 * The list is rebuilt on start and on every received message, and the receive listener is
 * registered only between onStart and onStop. Opening either view marks the panel as not closed in
 * RongCloudHelper. onBackPressed takes a list-opened conversation back to the list, and returns
 * false for a fromLive one so the caller closes the panel.
 */
package com.lormedex.feizao.rongcloud.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.listener.ViewClickListener;
import com.lormedex.feizao.live.model.LiveRoomModeratorBean;
import com.lormedex.feizao.rongcloud.model.ConversationTypes;
import com.lormedex.feizao.rongcloud.model.RongConversationModel;
import com.lormedex.feizao.rongcloud.utils.RongCloudHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * 直播间的私信面板：会话列表，当前主播的会话排在最前；点开一个会话在面板里聊天
 */
public class RongCloudLiveConversationListFragment extends Fragment implements RongIM.OnReceiveMessageListener {

    /**
     * Anchor whose private conversation is pinned at the top; it is read at each refresh, so a
     * change shows at the next one. Null means nothing is pinned.
     */
    private LiveRoomModeratorBean anchorInfo;
    /**
     * This and the next listener are handed to each conversation fragment as openConversation
     * creates it, so setting them later does not reach a conversation already open.
     */
    private ViewClickListener mViewOnClickListener;
    private RongCloudConversationFragment.EmotionBroadListener emotionBroadListener;
    private ListView conversationListView;
    private ArrayAdapter<Conversation> conversationAdapter;
    /**
     * The open conversation, or null while the list is shown; onBackPressed reads it to choose
     * between the list and closing.
     */
    private RongCloudConversationFragment conversationFragment;

    public LiveRoomModeratorBean getAnchorInfo() {
        return anchorInfo;
    }

    public void setAnchorInfo(LiveRoomModeratorBean anchorInfo) {
        this.anchorInfo = anchorInfo;
    }

    public void setmViewOnClickListener(ViewClickListener listener) {
        mViewOnClickListener = listener;
    }

    public void setEmotionBroadListener(RongCloudConversationFragment.EmotionBroadListener listener) {
        emotionBroadListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_conversation_list, container, false);
        conversationAdapter = new ConversationAdapter(inflater.getContext());
        conversationListView = view.findViewById(R.id.conversation_list);
        conversationListView.setAdapter(conversationAdapter);
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The model's fromLive stays false, so back from this conversation returns to the
                // list.
                Conversation conversation = conversationAdapter.getItem(position);
                RongConversationModel model = new RongConversationModel();
                model.setConversationTargetId(conversation.getTargetId());
                model.setConversationType(conversation.getConversationType());
                model.setUIConversationTitle(conversation.getConversationTitle());
                openConversation(model);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens only while started; the refresh picks up anything that changed while stopped.
        RongIM.getInstance().addOnReceiveMessageListener(this);
        refreshConversations();
    }

    @Override
    public void onStop() {
        super.onStop();
        RongIM.getInstance().removeOnReceiveMessageListener(this);
    }

    @Override
    public void onReceived(Message message) {
        // Rebuilds the whole list, so unread counts and latest messages are read from the client
        // again.
        refreshConversations();
    }

    /**
     * 回到会话列表
     */
    public void reOpenConversationList() {
        RongCloudHelper.getInstance().setConversationClosed(false);
        if (conversationFragment != null) {
            // commitNow removes the conversation at once, before the list becomes visible;
            // AllowingStateLoss lets this run after the state is saved.
            getChildFragmentManager().beginTransaction().remove(conversationFragment).commitNowAllowingStateLoss();
            conversationFragment = null;
        }
        // Needs onCreateView to have run, since the list view is used directly.
        conversationListView.setVisibility(View.VISIBLE);
        refreshConversations();
    }

    public void openConversation(RongConversationModel model) {
        RongCloudHelper.getInstance().setConversationClosed(false);
        conversationFragment = new RongCloudConversationFragment();
        conversationFragment.setConversationModel(model);
        conversationFragment.setViewClickListener(mViewOnClickListener);
        conversationFragment.setEmotionBroadListener(emotionBroadListener);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.conversation_content, conversationFragment).commitNowAllowingStateLoss();
        conversationListView.setVisibility(View.GONE);
    }

    /**
     * 从列表打开的会话返回列表，返回true；否则面板该关了，返回false
     */
    public boolean onBackPressed() {
        // Example: for a conversation opened from a list item, fromLive is false, so this shows
        // the list and returns true. With no open conversation, or a fromLive one, it returns
        // false.
        if (conversationFragment != null && !conversationFragment.getConversationModel().isFromLive()) {
            reOpenConversationList();
            return true;
        }
        return false;
    }

    private void refreshConversations() {
        // Called before the view exists, this does nothing.
        if (conversationAdapter == null) {
            return;
        }
        conversationAdapter.clear();
        if (anchorInfo != null) {
            // Looks up the stored private conversation with the anchor. If there is none, a blank
            // one carrying the anchor's name is made, so the anchor is always listed first.
            Conversation anchorConversation = RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, anchorInfo.id);
            if (anchorConversation == null) {
                anchorConversation = new Conversation(Conversation.ConversationType.PRIVATE, anchorInfo.id, anchorInfo.trueName);
            }
            // The title comes from anchorInfo in both cases, so the anchor's name shows even when
            // the stored conversation has another title.
            anchorConversation.setConversationTitle(anchorInfo.trueName);
            conversationAdapter.add(anchorConversation);
        }
        for (Conversation conversation : RongIM.getInstance().getConversationList(ConversationTypes.UNREAD_TYPES)) {
            // Skips only the anchor's private conversation, already added above. Example: anchor
            // id A and list [PRIVATE A, GROUP A, PRIVATE B] give [anchor, GROUP A, PRIVATE B].
            if (anchorInfo == null || conversation.getConversationType() != Conversation.ConversationType.PRIVATE
                    || !conversation.getTargetId().equals(anchorInfo.id)) {
                conversationAdapter.add(conversation);
            }
        }
    }

    /**
     * Rows use the platform two-line item; ArrayAdapter fills text1 from the item, then getView
     * overwrites both lines.
     */
    private static class ConversationAdapter extends ArrayAdapter<Conversation> {

        ConversationAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            Conversation conversation = getItem(position);
            // With unread above zero, text1 uses the conversation_title_unread format with the
            // title and count; otherwise it shows the plain title.
            int unread = conversation.getUnreadMessageCount();
            ((TextView) view.findViewById(android.R.id.text1)).setText(unread > 0
                    ? getContext().getString(R.string.conversation_title_unread, conversation.getConversationTitle(), unread)
                    : conversation.getConversationTitle());
            // text2 is empty when the conversation has no latest message.
            Message latest = conversation.getLatestMessage();
            ((TextView) view.findViewById(android.R.id.text2)).setText(latest == null ? "" : latest.getContent());
            return view;
        }
    }
}
