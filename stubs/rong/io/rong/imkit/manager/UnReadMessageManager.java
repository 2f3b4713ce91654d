/*
 * Stand-in for RongCloud IMKit's UnReadMessageManager: tells each observer the total unread count
 * of received messages in its conversation types, once when added and again after every change of
 * the store (on the main thread).
 */
package io.rong.imkit.manager;

import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class UnReadMessageManager {

    private static final UnReadMessageManager INSTANCE = new UnReadMessageManager();

    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> observers = new LinkedHashMap<>();
    private final RongIMClient.OnChangedListener changedListener = new RongIMClient.OnChangedListener() {
        @Override
        public void onChanged() {
            Map<IUnReadMessageObserver, Conversation.ConversationType[]> copy;
            synchronized (UnReadMessageManager.this) {
                copy = new LinkedHashMap<>(observers);
            }
            for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> entry : copy.entrySet()) {
                report(entry.getKey(), entry.getValue());
            }
        }
    };

    public static UnReadMessageManager getInstance() {
        return INSTANCE;
    }

    public void addObserver(Conversation.ConversationType[] conversationTypes, IUnReadMessageObserver observer) {
        synchronized (this) {
            observers.put(observer, conversationTypes.clone());
        }
        RongIMClient.addOnChangedListener(changedListener);
        report(observer, conversationTypes);
    }

    public synchronized void removeObserver(IUnReadMessageObserver observer) {
        observers.remove(observer);
    }

    private void report(final IUnReadMessageObserver observer, Conversation.ConversationType[] types) {
        RongIMClient.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                boolean registered;
                synchronized (UnReadMessageManager.this) {
                    registered = observers.containsKey(observer);
                }
                if (registered) {
                    observer.onCountChanged(count);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, types);
    }
}
