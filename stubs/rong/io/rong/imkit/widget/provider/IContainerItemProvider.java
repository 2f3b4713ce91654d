/*
 * Stand-in for RongCloud IMKit's IContainerItemProvider: builds and binds one list row.
 * ConversationProvider is the kind RongIM.registerConversationTemplate takes.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    void bindView(View view, int position, T data);

    interface ConversationProvider<T> extends IContainerItemProvider<T> {
    }
}
