/*
 * Stand-in for RongCloud IMLib's RongIMClient: the IM connection and this device's message store,
 * kept in memory (one store per user id that connected). Messages travel through the stand-in
 * server, which plays RongCloud's IM server (base URL: System.getProperty("jieyou.server",
 * "http://127.0.0.1:8080")); the user is identified by the IM token given to connect.
 *
 * connect(token, callback): on a background thread asks GET /im/user?token=<token> (plain-text body
 * = the user id; 404 or an empty token = ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT, any other
 * failure = RC_NET_UNAVAILABLE) and answers on the main thread: onDatabaseOpened, then
 * onSuccess(userId), or onError(code). Every other callback is also answered on the main thread.
 *
 * Sending (sendMessage, sendReadReceiptMessage): POST /im/send?token=<token> with the message as
 * JSON (toJson); the server routes it to the target user, or to the group's other members, and
 * keeps it until they fetch it. A sent message is SENDING until the server took it, then SENT, or
 * FAILED (onError RC_NET_UNAVAILABLE; at once when nobody is connected).
 *
 * Receiving: while connected, a background thread long-polls GET /im/receive?token=<token>&after=<seq>
 * (after = the last message this device's store took; the server drops those) and stops on
 * disconnect and logout. What came while the user was not connected arrives right after the next
 * connect, as offline messages do. Each message is stored as RECEIVE, counted unread and handed to
 * the OnReceiveMessageListener. A ReadReceiptMessage is not stored: it marks this user's sent
 * messages of that conversation up to its lastMessageSendTime as READ and goes to the
 * ReadReceiptListener. Private messages from a user in the blacklist are dropped. Like the real
 * SDK, sending a read receipt does not change the local unread count (clearMessagesUnreadStatus
 * and an open conversation screen do).
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.TextMessage;

public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();

    /** User connected now; null after disconnect/logout. */
    private static String currentUserId;
    /** User whose local store is open; kept by disconnect, cleared by logout. */
    private static String storeUserId;
    /** IM token of the current connection. */
    private static String currentToken;
    /** Grows with every connect, disconnect and logout; a receiving thread ends when it changes. */
    private static int generation;
    private static final Map<String, Store> STORES = new HashMap<>();
    /** Hands sent messages to the server one at a time, in sending order. */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "rong-send");
        thread.setDaemon(true);
        return thread;
    });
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
                        userId = request("GET", "/im/user?token=" + URLEncoder.encode(token, "UTF-8"), null).trim();
                    } catch (FileNotFoundException e) {
                        error = ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT;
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
                        int connection;
                        synchronized (RongIMClient.class) {
                            currentUserId = connectedId;
                            storeUserId = connectedId;
                            currentToken = token;
                            connection = ++generation;
                        }
                        callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                        callback.onSuccess(connectedId);
                        receiveFromServer(token, connection);
                        notifyChanged();
                    }
                });
            }
        }, "rong-connect").start();
    }

    /**
     * One request to the stand-in server; answers the body. A 404 throws FileNotFoundException
     * (HttpURLConnection's way), any other failure an IOException.
     */
    private static String request(String method, String pathAndQuery, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty("jieyou.server", "http://127.0.0.1:8080") + pathAndQuery).openConnection();
        try {
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.getOutputStream().write(body.getBytes("UTF-8"));
            }
            return readText(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Fetches the connected user's messages (long poll) and takes them into the store, until the
     * connection of this generation ends; what was fetched after that stays on the server.
     */
    private static void receiveFromServer(final String token, final int connection) {
        Thread thread = new Thread(() -> {
            while (true) {
                long after;
                synchronized (RongIMClient.class) {
                    if (connection != generation) {
                        return;
                    }
                    after = store().lastSeq;
                }
                try {
                    JSONArray batch = new JSONArray(request("GET", "/im/receive?token="
                            + URLEncoder.encode(token, "UTF-8") + "&after=" + after, null));
                    synchronized (RongIMClient.class) {
                        for (int i = 0; i < batch.length() && connection == generation; i++) {
                            JSONObject item = batch.getJSONObject(i);
                            if (item.getLong("seq") > store().lastSeq) {
                                store().lastSeq = item.getLong("seq");
                                receive(fromJson(item));
                            }
                        }
                    }
                } catch (IOException | JSONException e) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException interrupted) {
                        return;
                    }
                }
            }
        }, "rong-receive");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stand-in internal: the message as the stand-in server carries it: its conversation type and
     * target as the sender addresses it, sent time, the kit's content type name and the content's
     * fields (a JSON text).
     */
    public static String toJson(Message message) throws JSONException {
        MessageContent content = message.getContent();
        JSONObject fields = new JSONObject();
        String objectName;
        if (content instanceof ReadReceiptMessage) {
            objectName = "RC:ReadNtf";
            fields.put("lastMessageSendTime", ((ReadReceiptMessage) content).getLastMessageSendTime());
        } else if (content instanceof ContactMessage) {
            objectName = "RC:CardMsg";
            fields.put("userId", ((ContactMessage) content).getId()).put("name", ((ContactMessage) content).getName());
        } else {
            objectName = "RC:TxtMsg";
            fields.put("content", ((TextMessage) content).getContent());
        }
        return new JSONObject().put("type", message.getConversationType().name()).put("targetId", message.getTargetId())
                .put("sentTime", message.getSentTime()).put("objectName", objectName).put("content", fields.toString())
                .toString();
    }

    /** A message the server handed out: its targetId is the sender (PRIVATE) or the group (GROUP). */
    private static Message fromJson(JSONObject item) throws JSONException {
        JSONObject fields = new JSONObject(item.getString("content"));
        String objectName = item.getString("objectName");
        MessageContent content = objectName.equals("RC:ReadNtf") ? new ReadReceiptMessage(fields.getLong("lastMessageSendTime"))
                : objectName.equals("RC:CardMsg") ? ContactMessage.obtain(fields.getString("userId"), fields.getString("name"))
                : TextMessage.obtain(fields.getString("content"));
        Message message = Message.obtain(item.getString("targetId"),
                Conversation.ConversationType.valueOf(item.getString("type")), content);
        message.setSenderUserId(item.getString("senderUserId"));
        message.setSentTime(item.getLong("sentTime"));
        return message;
    }

    /**
     * Hands a sent message to the server (in sending order); then it is SENT or FAILED and the
     * callback is answered. A null token (nobody connected) fails.
     */
    private static void transmit(final Message message, final String token, final IRongCallback.ISendMessageCallback callback) {
        SENDER.execute(() -> {
            boolean sent = false;
            if (token != null) {
                try {
                    request("POST", "/im/send?token=" + URLEncoder.encode(token, "UTF-8"), toJson(message));
                    sent = true;
                } catch (IOException | JSONException e) {
                    // stays unsent
                }
            }
            final boolean ok = sent;
            synchronized (RongIMClient.class) {
                message.setSentStatus(ok ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
            }
            notifyChanged();
            if (callback != null) {
                post(() -> {
                    if (ok) {
                        callback.onSuccess(message);
                    } else {
                        callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
                    }
                });
            }
        });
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

    /** A message the server handed out for the connected user (see the top of this file). */
    private static void receive(Message message) {
        synchronized (RongIMClient.class) {
            Store store = store();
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
            generation++;
        }
        notifyChanged();
    }

    public void logout() {
        synchronized (RongIMClient.class) {
            currentUserId = null;
            storeUserId = null;
            generation++;
        }
        notifyChanged();
    }

    /** Stores the message as SEND from the current user and hands it to the server (see the top of this file). */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored in this stub. In the SDK they make up the push
        // notification the receiver gets while offline.
        final String token;
        synchronized (RongIMClient.class) {
            token = currentUserId != null ? currentToken : null;
            message.setMessageId(++lastMessageId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSenderUserId(currentUserId != null ? currentUserId : storeUserId);
            message.setSentTime(System.currentTimeMillis());
            message.setSentStatus(Message.SentStatus.SENDING);
            entry(store(), message.getConversationType(), message.getTargetId()).add(message);
        }
        if (callback != null) {
            post(() -> callback.onAttached(message));
        }
        notifyChanged();
        transmit(message, token, callback);
    }

    /** Tells the conversation's other side (through the server) that everything sent up to timestamp was read. */
    public void sendReadReceiptMessage(Conversation.ConversationType type, String targetId, long timestamp,
                                       final IRongCallback.ISendMessageCallback callback) {
        final Message receipt = Message.obtain(targetId, type, new ReadReceiptMessage(timestamp));
        final String token;
        synchronized (RongIMClient.class) {
            token = currentUserId != null ? currentToken : null;
            receipt.setSenderUserId(currentUserId);
            receipt.setMessageDirection(Message.MessageDirection.SEND);
            receipt.setSentTime(System.currentTimeMillis());
            receipt.setSentStatus(Message.SentStatus.SENDING);
        }
        transmit(receipt, token, callback);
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

    /**
     * In this stub the blacklist lives only in this device's store and only drops incoming private
     * messages. In the SDK the server keeps the blacklist and refuses messages from the blocked
     * user.
     */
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
        /** Sequence number of the last message taken from the server. */
        long lastSeq;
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

    /**
     * This stub never calls onMessageReceiptRequest or onMessageReceiptResponse; only
     * onReadReceiptReceived is used. The SDK calls the other two for read-receipt requests and
     * responses on single messages.
     */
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

    /**
     * This stub has only this one code, and it is the only code it ever reports. The SDK's
     * ErrorCode has many codes, each with a numeric value.
     */
    public enum ErrorCode {
        RC_NET_UNAVAILABLE
    }

    /**
     * This stub reports only these two connection errors. The SDK's ConnectionErrorCode has many
     * more.
     */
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
