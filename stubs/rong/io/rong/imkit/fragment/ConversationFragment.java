/*
 * Stand-in for RongCloud IMKit's ConversationFragment: one conversation's screen, built in code.
 * The conversation comes from the hosting Activity's intent data Uri
 * (rong://<package>/conversation/<private|group>?targetId=<id>&title=<title>).
 * onCreateView returns a RelativeLayout holding the message ListView (its adapter comes from
 * onResolveAdapter) above a RongExtension input bar; the bar gets the app's id "rc_extension"
 * (looked up by name in the app's resources) when the app declares one.
 * While resumed it lists the stored messages of the conversation, follows changes of the store and
 * keeps the conversation's unread count at zero.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.List;

import io.rong.imkit.RongExtension;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class ConversationFragment extends Fragment {

    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageListAdapter adapter;
    private ListView listView;
    private final RongIMClient.OnChangedListener changedListener = new RongIMClient.OnChangedListener() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getActivity() != null ? getActivity().getIntent().getData() : null;
        if (uri != null) {
            targetId = uri.getQueryParameter("targetId");
            String typeName = uri.getLastPathSegment();
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (type.getName().equalsIgnoreCase(typeName)) {
                    conversationType = type;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        RelativeLayout root = new RelativeLayout(context);
        RongExtension extension = new RongExtension(context);
        int extensionId = context.getResources().getIdentifier("rc_extension", "id", context.getPackageName());
        extension.setId(extensionId != 0 ? extensionId : View.generateViewId());
        RelativeLayout.LayoutParams extensionParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        extensionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(extension, extensionParams);
        listView = new ListView(context);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listParams.addRule(RelativeLayout.ABOVE, extension.getId());
        root.addView(listView, listParams);
        adapter = onResolveAdapter(context);
        listView.setAdapter(adapter);
        extension.setConversation(this, conversationType, targetId);
        return root;
    }

    /** Override to use an own adapter; called once from onCreateView. */
    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    public MessageListAdapter getMessageAdapter() {
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.addOnChangedListener(changedListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.removeOnChangedListener(changedListener);
    }

    private void refresh() {
        if (conversationType == null || targetId == null) {
            return;
        }
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
        RongIMClient.getInstance().getMessages(conversationType, targetId, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (adapter == null) {
                    return;
                }
                adapter.clear();
                for (Message message : messages) {
                    adapter.add(UIMessage.obtain(message));
                }
                adapter.notifyDataSetChanged();
                if (listView != null && adapter.getCount() > 0) {
                    listView.setSelection(adapter.getCount() - 1);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }
}
