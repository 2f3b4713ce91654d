/*
 * Extends the IM kit's message list adapter to put a text label on the user's own messages saying
 * whether each was sent or read, and to hide that label on received ones. It also keeps a map from
 * list position to the view last bound there, which getViewHashMap returns as the live map rather
 * than a copy.
 */
package com.mimerex.jieyou.ui.main.rongclound;

import android.content.Context;
import android.view.View;

import com.mimerex.jieyou.R;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Message;

import java.util.HashMap;

public class CustomMessageListAdapter extends MessageListAdapter {

    private HashMap<Integer, View> viewHashMap = new HashMap<>();
    private String targetId;

    public CustomMessageListAdapter(Context context, String targetId) {
        super(context);
        this.targetId = targetId;
    }

    @Override
    protected void bindView(View view, int position, UIMessage data) {
        super.bindView(view, position, data);
        // put replaces any earlier entry for the same position, so the map holds the most recently
        // bound view at each position. It runs even when data is null.
        viewHashMap.put(position, view);
        if (data != null) {
            // The tag is expected to be the parent's ViewHolder; a null tag skips all labelling.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder != null) {
                if (data.getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
                    viewHolder.sentStatus.setVisibility(View.GONE);
                } else {
                    // Only SENT and READ set the label. For any other status, such as sending or
                    // failed, the label keeps whatever text and visibility it already had.
                    if (data.getSentStatus() == Message.SentStatus.SENT) {
                        viewHolder.sentStatus.setText(R.string.im_msg_sent);
                        viewHolder.sentStatus.setVisibility(View.VISIBLE);
                    } else if (data.getSentStatus() == Message.SentStatus.READ) {
                        viewHolder.sentStatus.setText(R.string.im_msg_read);
                        viewHolder.sentStatus.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public HashMap<Integer, View> getViewHashMap() {
        return viewHashMap;
    }
}
