/*
 * Stand-in for RongCloud IMLib's RongIMClient: the IM connection and this device's message store,
 * kept in memory (one store per user id that connected).
 *
 * connect(token, callback): on a background thread asks the stand-in server
 *   GET <System.getProperty("jieyou.server", "http://127.0.0.1:8080")>/im/user?token=<token>
 * (plain-text body = the user id; 404 or an empty token = ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT,
 * any other failure = RC_NET_UNAVAILABLE) and answers on the main thread: onDatabaseOpened, then
 * onSuccess(userId), or onError(code).
 * Every other callback is also answered on the main thread (posted to the main Looper).
 *
 * Test hooks:
 * - receiveMessage(Message): a message arriving from the server for the connected user. Build it
 *   with Message.obtain(targetId, type, content) (targetId = the sender for PRIVATE, the group id for
 *   GROUP; set the sender with setSenderUserId for GROUP, and optionally setSentTime). It is stored
 *   as RECEIVE, counted unread and handed to the OnReceiveMessageListener. A ReadReceiptMessage
 *   content is not stored: it marks this user's sent messages of that conversation up to its
 *   lastMessageSendTime as READ and goes to the ReadReceiptListener. Private messages from a user in
 *   the blacklist are dropped. While nobody is connected the message waits and is delivered right
 *   after the next successful connect (as offline messages are).
 * - getSentReadReceipts(): the read receipts this device sent (sendReadReceiptMessage), oldest
 *   first. Sending a receipt tells the other side; like the real SDK it does not change the local
 *   unread count (clearMessagesUnreadStatus and an open conversation screen do).
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ReadReceiptMessage;

public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();

    /** User connected now; null after disconnect/logout. */
    private static String currentUserId;
    /** User whose local store is open; kept by disconnect, cleared by logout. */
    private static String storeUserId;
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final List<Message> PENDING = new ArrayList<>();
    private static final List<Message> SENT_READ_RECEIPTS = new ArrayList<>();
    private static final List<OnChangedListener> CHANGED_LISTENERS = new ArrayList<>();
    private static OnReceiveMessageListener receiveMessageListener;
    private static ReadReceiptListener readReceiptListener;
    private static int lastMessageId;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void connect(final String token, final ConnectCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = null;
                ConnectionErrorCode error = null;
                if (token == null || token.isEmpty()) {
                    error = ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT;
                } else {
                    try {
                        String base = System.getProperty("jieyou.server", "http://127.0.0.1:8080");
                        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/im/user?token="
                                + URLEncoder.encode(token, "UTF-8")).openConnection();
                        int code = connection.getResponseCode();
                        if (code == 200) {
                            userId = readText(connection.getInputStream()).trim();
                        } else {
                            error = code == 404 ? ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT
                                    : ConnectionErrorCode.RC_NET_UNAVAILABLE;
                        }
                        connection.disconnect();
                    } catch (IOException e) {
                        error = ConnectionErrorCode.RC_NET_UNAVAILABLE;
                    }
                }
                final String connectedId = userId;
                final ConnectionErrorCode connectError = error;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectError != null) {
                            callback.onError(connectError);
                            return;
                        }
                        List<Message> offline;
                        synchronized (RongIMClient.class) {
                            currentUserId = connectedId;
                            storeUserId = connectedId;
                            offline = new ArrayList<>(PENDING);
                            PENDING.clear();
                        }
                        callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                        callback.onSuccess(connectedId);
                        for (Message message : offline) {
                            receiveMessage(message);
                        }
                        notifyChanged();
                    }
                });
            }
        }, "rong-connect").start();
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** Test hook: a message arriving from the server (see the top of this file). */
    public static void receiveMessage(Message message) {
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                PENDING.add(message);
                return;
            }
            Store store = store();
            if (message.getSentTime() == 0) {
                message.setSentTime(System.currentTimeMillis());
            }
            if (message.getSenderUserId() == null && message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                message.setSenderUserId(message.getTargetId());
            }
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            String key = key(message.getConversationType(), message.getTargetId());
            if (message.getContent() instanceof ReadReceiptMessage) {
                long readTime = ((ReadReceiptMessage) message.getContent()).getLastMessageSendTime();
                Entry entry = store.entries.get(key);
                if (entry != null) {
                    for (Message sent : entry.messages) {
                        if (sent.getMessageDirection() == Message.MessageDirection.SEND
                                && sent.getSentStatus() == Message.SentStatus.SENT && sent.getSentTime() <= readTime) {
                            sent.setSentStatus(Message.SentStatus.READ);
                        }
                    }
                }
                final ReadReceiptListener listener = readReceiptListener;
                if (listener != null) {
                    post(() -> listener.onReadReceiptReceived(message));
                }
            } else {
                if (message.getConversationType() == Conversation.ConversationType.PRIVATE
                        && store.blacklist.contains(message.getSenderUserId())) {
                    return;
                }
                message.setMessageId(++lastMessageId);
                message.setSentStatus(Message.SentStatus.RECEIVED);
                Entry entry = entry(store, message.getConversationType(), message.getTargetId());
                entry.add(message);
                entry.unread++;
                final OnReceiveMessageListener listener = receiveMessageListener;
                if (listener != null) {
                    post(() -> listener.onReceived(message, 0));
                }
            }
        }
        notifyChanged();
    }

    /** Test hook: read receipts this device sent, oldest first. */
    public static synchronized List<Message> getSentReadReceipts() {
        return new ArrayList<>(SENT_READ_RECEIPTS);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setReadReceiptListener(ReadReceiptListener listener) {
        readReceiptListener = listener;
    }

    /** Stand-in internal: lets the kit's screens follow changes of the store. Called on the main thread. */
    public static synchronized void addOnChangedListener(OnChangedListener listener) {
        if (!CHANGED_LISTENERS.contains(listener)) {
            CHANGED_LISTENERS.add(listener);
        }
    }

    public static synchronized void removeOnChangedListener(OnChangedListener listener) {
        CHANGED_LISTENERS.remove(listener);
    }

    /** Stand-in internal: tells the OnChangedListeners (on the main thread) that shown data changed. */
    public static void notifyChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                List<OnChangedListener> listeners;
                synchronized (RongIMClient.class) {
                    listeners = new ArrayList<>(CHANGED_LISTENERS);
                }
                for (OnChangedListener listener : listeners) {
                    listener.onChanged();
                }
            }
        });
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    public void disconnect() {
        synchronized (RongIMClient.class) {
            currentUserId = null;
        }
        notifyChanged();
    }

    public void logout() {
        synchronized (RongIMClient.class) {
            currentUserId = null;
            storeUserId = null;
        }
        notifyChanged();
    }

    /**
     * Stores the message as SEND from the current user; it ends SENT, or FAILED when nobody is
     * connected (onError RC_NET_UNAVAILABLE).
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        final boolean connected;
        synchronized (RongIMClient.class) {
            connected = currentUserId != null;
            message.setMessageId(++lastMessageId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSenderUserId(currentUserId != null ? currentUserId : storeUserId);
            message.setSentTime(System.currentTimeMillis());
            message.setSentStatus(connected ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
            entry(store(), message.getConversationType(), message.getTargetId()).add(message);
        }
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAttached(message);
                    if (connected) {
                        callback.onSuccess(message);
                    } else {
                        callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
                    }
                }
            });
        }
        notifyChanged();
    }

    public void sendReadReceiptMessage(Conversation.ConversationType type, String targetId, long timestamp,
                                       final IRongCallback.ISendMessageCallback callback) {
        final Message receipt = Message.obtain(targetId, type, new ReadReceiptMessage(timestamp));
        final boolean connected;
        synchronized (RongIMClient.class) {
            connected = currentUserId != null;
            receipt.setSenderUserId(currentUserId);
            receipt.setMessageDirection(Message.MessageDirection.SEND);
            receipt.setSentTime(System.currentTimeMillis());
            receipt.setSentStatus(connected ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
            if (connected) {
                SENT_READ_RECEIPTS.add(receipt);
            }
        }
        if (callback != null) {
            post(() -> {
                if (connected) {
                    callback.onSuccess(receipt);
                } else {
                    callback.onError(receipt, ErrorCode.RC_NET_UNAVAILABLE);
                }
            });
        }
    }

    /** Stand-in: the whole stored history of one conversation, oldest first. */
    public void getMessages(Conversation.ConversationType type, String targetId, ResultCallback<List<Message>> callback) {
        List<Message> messages = new ArrayList<>();
        synchronized (RongIMClient.class) {
            Entry entry = store().entries.get(key(type, targetId));
            if (entry != null) {
                messages.addAll(entry.messages);
            }
        }
        answer(callback, messages);
    }

    /** Conversations of the given types, newest first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        synchronized (RongIMClient.class) {
            List<Conversation.ConversationType> wanted = Arrays.asList(types);
            for (Entry entry : store().entries.values()) {
                if (wanted.contains(entry.type)) {
                    Message latest = entry.messages.isEmpty() ? null : entry.messages.get(entry.messages.size() - 1);
                    list.add(new Conversation(entry.type, entry.targetId, entry.unread, latest));
                }
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(sentTime(b), sentTime(a)));
        answer(callback, list);
    }

    private static long sentTime(Conversation conversation) {
        return conversation.getLatestMessage() == null ? 0 : conversation.getLatestMessage().getSentTime();
    }

    /** Total unread received messages in conversations of the given types. */
    public void getUnreadCount(ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        int count = 0;
        synchronized (RongIMClient.class) {
            List<Conversation.ConversationType> wanted = Arrays.asList(types);
            for (Entry entry : store().entries.values()) {
                if (wanted.contains(entry.type)) {
                    count += entry.unread;
                }
            }
        }
        answer(callback, count);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean changed = false;
        synchronized (RongIMClient.class) {
            Entry entry = store().entries.get(key(type, targetId));
            if (entry != null && entry.unread > 0) {
                entry.unread = 0;
                changed = true;
            }
        }
        answer(callback, true);
        if (changed) {
            notifyChanged();
        }
    }

    /** Deletes the stored messages of the conversation; the conversation itself stays. */
    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (RongIMClient.class) {
            Entry entry = store().entries.get(key(type, targetId));
            if (entry != null) {
                entry.messages.clear();
                entry.unread = 0;
            }
        }
        answer(callback, true);
        notifyChanged();
    }

    /** Removes the conversation with its messages; answers whether it existed. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (RongIMClient.class) {
            removed = store().entries.remove(key(type, targetId)) != null;
        }
        answer(callback, removed);
        notifyChanged();
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus status;
        synchronized (RongIMClient.class) {
            status = store().notificationStatus.get(key(type, targetId));
        }
        answer(callback, status != null ? status : Conversation.ConversationNotificationStatus.NOTIFY);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        synchronized (RongIMClient.class) {
            store().notificationStatus.put(key(type, targetId), status);
        }
        answer(callback, status);
    }

    public void addToBlacklist(String userId, OperationCallback callback) {
        synchronized (RongIMClient.class) {
            store().blacklist.add(userId);
        }
        answer(callback);
    }

    public void removeFromBlacklist(String userId, OperationCallback callback) {
        synchronized (RongIMClient.class) {
            store().blacklist.remove(userId);
        }
        answer(callback);
    }

    public void getBlacklistStatus(String userId, ResultCallback<BlacklistStatus> callback) {
        boolean in;
        synchronized (RongIMClient.class) {
            in = store().blacklist.contains(userId);
        }
        answer(callback, in ? BlacklistStatus.IN_BLACK_LIST : BlacklistStatus.NOT_IN_BLACK_LIST);
    }

    private static <T> void answer(final ResultCallback<T> callback, final T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    private static void answer(final OperationCallback callback) {
        if (callback != null) {
            post(callback::onSuccess);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Store store() {
        String userId = storeUserId != null ? storeUserId : "";
        Store store = STORES.get(userId);
        if (store == null) {
            store = new Store();
            STORES.put(userId, store);
        }
        return store;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    private static Entry entry(Store store, Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Entry entry = store.entries.get(key);
        if (entry == null) {
            entry = new Entry(type, targetId);
            store.entries.put(key, entry);
        }
        return entry;
    }

    private static class Store {
        final Map<String, Entry> entries = new LinkedHashMap<>();
        final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<>();
        final Set<String> blacklist = new HashSet<>();
    }

    private static class Entry {
        final Conversation.ConversationType type;
        final String targetId;
        /** Ordered by sent time. */
        final List<Message> messages = new ArrayList<>();
        int unread;

        Entry(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        void add(Message message) {
            int i = messages.size();
            while (i > 0 && messages.get(i - 1).getSentTime() > message.getSentTime()) {
                i--;
            }
            messages.add(i, message);
        }
    }

    public interface OnChangedListener {
        void onChanged();
    }

    public interface OnReceiveMessageListener {
        /** @param left messages still to come in this batch (always 0 here) */
        boolean onReceived(Message message, int left);
    }

    public interface ReadReceiptListener {
        void onReadReceiptReceived(Message message);

        void onMessageReceiptRequest(Conversation.ConversationType type, String targetId, String messageUId);

        void onMessageReceiptResponse(Conversation.ConversationType type, String targetId, String messageUId,
                                      HashMap<String, Long> respondUserIdList);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onDatabaseOpened(DatabaseOpenStatus status);

        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);
    }

    public enum ErrorCode {
        RC_NET_UNAVAILABLE
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT, RC_NET_UNAVAILABLE
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    public enum BlacklistStatus {
        IN_BLACK_LIST, NOT_IN_BLACK_LIST
    }
}
