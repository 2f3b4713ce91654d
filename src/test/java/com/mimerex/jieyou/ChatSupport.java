package com.mimerex.jieyou;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.rongclound.ConversationActivity;
import com.mimerex.jieyou.ui.main.rongclound.CustomConversationFragment;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Chat-area helpers: users and groups on the stand-in server, the IM screens as a user reads and taps them. */
final class ChatSupport {

    /**
     * Static helpers only.
     */
    private ChatSupport() {
    }

    /** A registered account on the server (as if it had logged in once on another phone). */
    static String newUser(String mobile, String nickName) {
        // StandInServer.STORE is shared with the server's request handling, so every read and
        // write holds its lock.
        synchronized (StandInServer.STORE) {
            Store.User u = new Store.User();
            // A UUID without dashes: 32 hex characters.
            u.userId = UUID.randomUUID().toString().replace("-", "");
            u.mobile = mobile;
            u.nickName = nickName;
            // sendFrom presents this token to act as the user.
            u.imToken = UUID.randomUUID().toString().replace("-", "");
            // updateTime is kept as a string of milliseconds, createTime as a number.
            u.updateTime = String.valueOf(System.currentTimeMillis());
            u.createTime = System.currentTimeMillis();
            StandInServer.STORE.users.put(u.userId, u);
            return u.userId;
        }
    }

    static Store.User user(String userId) {
        synchronized (StandInServer.STORE) {
            return StandInServer.STORE.users.get(userId);
        }
    }

    static void follows(String fromUserId, String toUserId) {
        synchronized (StandInServer.STORE) {
            // Maps the followed user to the follow time; following again overwrites the time.
            StandInServer.STORE.users.get(fromUserId).following.put(toUserId, System.currentTimeMillis());
        }
    }

    static String newGroup(String name, String master, String... members) {
        synchronized (StandInServer.STORE) {
            Store.Group g = new Store.Group();
            g.id = UUID.randomUUID().toString().replace("-", "");
            g.groupName = name;
            g.masterUserId = master;
            // The master is always a member and needn't be repeated in members.
            g.members.add(master);
            for (String m : members) {
                g.members.add(m);
            }
            StandInServer.STORE.groups.put(g.id, g);
            return g.id;
        }
    }

    /** Starts the app, logs in through the app's login and waits for the IM connection MainActivity makes. */
    static MainActivity loginAndConnect(String mobile) {
        MainActivity main = JobSupport.startApp();
        String me = JobSupport.loginBySms(mobile);
        JobSupport.idleUntil("the IM connection of " + mobile, () -> me.equals(RongIM.getInstance().getCurrentUserId()));
        return main;
    }

    /** The sender's own phone sends a message through the stand-in IM server, with the sender's IM token. */
    static Message sendFrom(String sender, Conversation.ConversationType type, String targetId, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        // The send time is set here, so tests can build the expected receipts from the returned
        // message.
        message.setSentTime(System.currentTimeMillis());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("jieyou.server")
                    + "/im/send?token=" + user(sender).imToken).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(RongIMClient.toJson(message).getBytes(StandardCharsets.UTF_8));
            // Any answer other than 200 fails the test; I/O and JSON errors become assertion
            // failures too.
            assertEquals(200, connection.getResponseCode());
            connection.disconnect();
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
        return message;
    }

    /**
     * A message another user sends to the connected user (targetId as this user sees it: the sender
     * for PRIVATE, the group for GROUP); waits until this phone has fetched it from the server.
     */
    static Message receive(Conversation.ConversationType type, String targetId, String sender, MessageContent content) {
        String me = RongIM.getInstance().getCurrentUserId();
        // For PRIVATE the sender addresses me; for GROUP the group.
        Message message = sendFrom(sender, type, type == Conversation.ConversationType.PRIVATE ? me : targetId, content);
        // My queue on the server empties only once this phone has fetched it, so a connected user
        // is required. The extra idle lets the screens apply the message.
        JobSupport.idleUntil("the message fetched", () -> heldFor(me).isEmpty());
        JobSupport.idle(100);
        return message;
    }

    /** The IM messages the server holds for the user's phone: "type target objectName content", oldest first. */
    static List<String> heldFor(String userId) {
        List<String> rows = new ArrayList<>();
        synchronized (StandInServer.STORE) {
            // A user with no queue yields an empty list.
            for (Store.ImMessage m : StandInServer.STORE.imQueues.getOrDefault(userId, new ArrayList<>())) {
                rows.add(m.type + " " + m.targetId + " " + m.objectName + " " + m.content);
            }
        }
        return rows;
    }

    static ConversationListFragment conversationList(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationListFragment) {
                return (ConversationListFragment) f;
            }
        }
        throw new AssertionError("the conversation list is not shown");
    }

    /** The conversation list rows as the user reads them: "title (unread): newest message ✓(my message sent/read)". */
    static List<String> conversationRows(MainActivity main) {
        // The conversation list fragment's root view is the ListView.
        ListView list = (ListView) conversationList(main).getView();
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row's tag is read as a PrivateConversationProvider.ViewHolder, group rows
            // included.
            PrivateConversationProvider.ViewHolder holder =
                    (PrivateConversationProvider.ViewHolder) adapter.getView(i, null, list).getTag();
            String unread = holder.unReadMsgCount.getVisibility() == View.VISIBLE ? " (" + holder.unReadMsgCount.getText() + ")" : "";
            String mark = holder.readStatus.getVisibility() == View.VISIBLE ? " ✓" : "";
            rows.add(holder.title.getText() + unread + ": " + holder.content.getText() + mark);
        }
        return rows;
    }

    /** Taps the row whose title starts with the text; the conversation opens. */
    static ActivityController<ConversationActivity> tapConversation(MainActivity main, String title) {
        ListView list = (ListView) conversationList(main).getView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (((PrivateConversationProvider.ViewHolder) row.getTag()).title.getText().toString().startsWith(title)) {
                JobSupport.idle(600);
                list.performItemClick(row, i, adapter.getItemId(i));
                // The click makes RongIM start the screen; Robolectric only records the intent, so
                // openChat builds it.
                return openChat();
            }
        }
        throw new AssertionError("no conversation " + title + " in " + conversationRows(main));
    }

    /** Opens the conversation screen that was started last (RongIM starts it by its rong:// Uri). */
    static ActivityController<ConversationActivity> openChat() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no conversation started", next);
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        assertNotNull("nothing handles " + next, resolved);
        assertEquals(ConversationActivity.class.getName(), resolved.activityInfo.name);
        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class, next).setup();
        JobSupport.idle(100);
        return controller;
    }

    /** Back from a conversation (the screen's back button, then the system ends it). */
    static void leaveChat(ActivityController<ConversationActivity> chat) {
        JobSupport.click(chat.get().findViewById(R.id.fl_back));
        // The back button only finishes the activity; the controller must drive the rest of the
        // lifecycle.
        chat.pause().stop().destroy();
        JobSupport.idle(100);
    }

    /** Lets the network answer requests nothing on screen waits for (about half a second). */
    static void settle() {
        // Wall-clock time, so the loop idles for real until half a second has passed.
        long end = System.currentTimeMillis() + 500;
        JobSupport.idleUntil("a moment", () -> System.currentTimeMillis() > end);
    }

    static MessageListAdapter messages(ConversationActivity chat) {
        return ((CustomConversationFragment) chat.getSupportFragmentManager().findFragmentById(R.id.container)).getMessageAdapter();
    }

    /** The message rows as the user reads them: "sender: text" for received ones, "text [status]" for mine. */
    static List<String> messageRows(ConversationActivity chat) {
        MessageListAdapter adapter = messages(chat);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh parent for every call, so no row view is reused.
            MessageListAdapter.ViewHolder holder = (MessageListAdapter.ViewHolder) adapter.getView(i, null, new FrameLayout(chat)).getTag();
            String status = holder.sentStatus.getVisibility() == View.VISIBLE ? " [" + holder.sentStatus.getText() + "]" : "";
            // Only received rows carry a sender name.
            boolean mine = adapter.getItem(i).getMessageDirection() == Message.MessageDirection.SEND;
            rows.add((mine ? "" : holder.nameView.getText() + ": ") + holder.contentView.getText() + status);
        }
        return rows;
    }

    /** Taps the sender name (portrait) of the message row at the position. */
    static void tapSender(ConversationActivity chat, int position) {
        MessageListAdapter.ViewHolder holder = (MessageListAdapter.ViewHolder) messages(chat).getView(position, null, new FrameLayout(chat)).getTag();
        JobSupport.click(holder.nameView);
    }

    /** Taps the content of the message row at the position. */
    static void tapContent(ConversationActivity chat, int position) {
        MessageListAdapter.ViewHolder holder = (MessageListAdapter.ViewHolder) messages(chat).getView(position, null, new FrameLayout(chat)).getTag();
        JobSupport.click(holder.contentView);
    }

    /** Types the text into the chat's input bar and taps 发送. */
    static void send(ConversationActivity chat, String text) {
        RongExtension extension = chat.findViewById(R.id.rc_extension);
        extension.getInputEditText().setText(text);
        JobSupport.click(findButton(extension, "发送"));
        MessageListAdapter adapter = messages(chat);
        // Assumes the message just sent is the adapter's last item; waits until it is no longer
        // SENDING.
        JobSupport.idleUntil("the send", () -> adapter.getItem(adapter.getCount() - 1).getSentStatus() != Message.SentStatus.SENDING);
    }

    /** The titles of the input bar's plugin buttons. */
    static List<String> plugins(ConversationActivity chat) {
        RongExtension extension = chat.findViewById(R.id.rc_extension);
        // The plugin buttons are taken to be the extension's second child.
        ViewGroup row = (ViewGroup) extension.getChildAt(1);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.add(((android.widget.TextView) row.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    static View plugin(ConversationActivity chat, String title) {
        RongExtension extension = chat.findViewById(R.id.rc_extension);
        ViewGroup row = (ViewGroup) extension.getChildAt(1);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((android.widget.TextView) row.getChildAt(i)).getText().toString().equals(title)) {
                return row.getChildAt(i);
            }
        }
        throw new AssertionError("no plugin " + title + " in " + plugins(chat));
    }

    /**
     * Depth-first; returns null when no button has the text.
     */
    private static Button findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(text)) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = findButton((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The server's copies of chat messages (ApiSendMessage) from one user. */
    static List<String> mirrored(String fromUserId) {
        List<String> list = new ArrayList<>();
        synchronized (StandInServer.STORE) {
            for (Store.Message m : StandInServer.STORE.messages) {
                if (m.fromUserId.equals(fromUserId)) {
                    // toUserId holds the group id when toGroup is set.
                    list.add((m.toGroup ? "group " : "user ") + m.toUserId + ": " + m.messageContent);
                }
            }
        }
        return list;
    }
}
