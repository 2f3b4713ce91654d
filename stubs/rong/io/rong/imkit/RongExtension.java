/*
 * Stand-in for RongCloud IMKit's RongExtension: the conversation screen's input bar, built in code.
 * A text field with a send button (sends a TextMessage through RongIM.sendMessage), and below it
 * one button per plugin of the registered extension modules, in registration order.
 */
package io.rong.imkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class RongExtension extends LinearLayout {

    private final EditText inputEditText;
    private final LinearLayout pluginRow;
    private Conversation.ConversationType conversationType;
    private String targetId;

    public RongExtension(Context context) {
        this(context, null);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout inputRow = new LinearLayout(context);
        inputEditText = new EditText(context);
        inputRow.addView(inputEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> sendText());
        inputRow.addView(send);
        addView(inputRow);
        pluginRow = new LinearLayout(context);
        addView(pluginRow);
    }

    /** Stand-in internal: binds the bar to a conversation and shows that conversation's plugins. */
    public void setConversation(final Fragment fragment, Conversation.ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        pluginRow.removeAllViews();
        // Plugins appear as always-visible text buttons built from obtainTitle, with no icon.
        // IMKit instead shows them with icons on a plugin board that opens from the input bar.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            for (final IPluginModule plugin : module.getPluginModules(conversationType)) {
                TextView button = new TextView(getContext());
                button.setText(plugin.obtainTitle(getContext()));
                button.setPadding(padding, padding, padding, padding);
                button.setOnClickListener(v -> plugin.onClick(fragment, this));
                pluginRow.addView(button);
            }
        }
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    private void sendText() {
        String text = inputEditText.getText().toString();
        if (text.trim().isEmpty() || conversationType == null || targetId == null) {
            return;
        }
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), null, null, null);
        inputEditText.setText("");
    }
}
