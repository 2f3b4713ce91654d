/*
 * Stand-in for RongCloud IMKit's ConversationListFragment: a ListView, built in code, of this
 * device's stored conversations, newest first. With a Uri set (setUri), only the conversation types
 * named as its query parameters are listed (aggregation flags are not emulated: one row per
 * conversation); without one, all types. Rows are drawn by the template registered for the type
 * (RongIM.registerConversationTemplate), else by a PrivateConversationProvider. The title is the
 * cached user / group name, else the target id. Tapping a row opens the conversation.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {

    private static final IContainerItemProvider.ConversationProvider<UIConversation> DEFAULT_PROVIDER =
            new PrivateConversationProvider();

    private Uri uri;
    private final List<UIConversation> items = new ArrayList<>();
    private BaseAdapter adapter;
    private final RongIMClient.OnChangedListener changedListener = new RongIMClient.OnChangedListener() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public void setUri(Uri uri) {
        this.uri = uri;
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        ListView listView = new ListView(context);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public UIConversation getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                UIConversation item = items.get(position);
                IContainerItemProvider.ConversationProvider<UIConversation> provider =
                        RongIM.getConversationTemplate(item.getConversationType().getName());
                if (provider == null) {
                    provider = DEFAULT_PROVIDER;
                }
                View view = provider.newView(context, parent);
                provider.bindView(view, position, item);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            UIConversation item = items.get(position);
            RongIM.getInstance().startConversation(view.getContext(), item.getConversationType(),
                    item.getConversationTargetId(), item.getUIConversationTitle(), null);
        });
        RongIMClient.addOnChangedListener(changedListener);
        refresh();
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongIMClient.removeOnChangedListener(changedListener);
        adapter = null;
    }

    /** Drops the removed conversation's row right away. */
    public void onEventMainThread(Event.ConversationRemoveEvent event) {
        Iterator<UIConversation> iterator = items.iterator();
        while (iterator.hasNext()) {
            UIConversation item = iterator.next();
            if (item.getConversationType() == event.getType() && item.getConversationTargetId().equals(event.getTargetId())) {
                iterator.remove();
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        List<Conversation.ConversationType> types = new ArrayList<>();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (uri == null || uri.getQueryParameter(type.getName()) != null) {
                types.add(type);
            }
        }
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                items.clear();
                for (Conversation conversation : conversations) {
                    items.add(UIConversation.obtain(conversation, title(conversation)));
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, types.toArray(new Conversation.ConversationType[0]));
    }

    private static String title(Conversation conversation) {
        String name = null;
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            name = group != null ? group.getName() : null;
        } else {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            name = user != null ? user.getName() : null;
        }
        return name != null ? name : conversation.getTargetId();
    }
}
