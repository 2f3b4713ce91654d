/*
 * Customises the IM kit's conversation screen. The fragment reads the chat target id from its
 * arguments in onCreate and later hands it to a message list adapter in onResolveAdapter; that
 * adapter adds sent and read labels. In onCreateView it restyles the cursor of the message input.
 * Android Q and later use the platform setter for this, and older releases fall back to
 * setCursorDrawableColor, which swaps the editor's cursor drawables through reflection.
 */
package com.mimerex.jieyou.ui.main.rongclound;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimerex.jieyou.R;

import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.adapter.MessageListAdapter;

import java.lang.reflect.Field;

public class CustomConversationFragment extends ConversationFragment {

    private EditText inputEditText;
    private RongExtension extension;
    private String targetId;
    private RelativeLayout containerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        // getArguments() must be non-null here or this line throws. A missing "targetId" key
        // leaves the field null, and that null is what onResolveAdapter passes on to the adapter.
        targetId = bundle.getString("targetId");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the parent's root view is a RelativeLayout; any other root type throws
        // ClassCastException. The parent layout must also contain rc_extension, since the input
        // box is reached through it.
        containerView = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        extension = containerView.findViewById(R.id.rc_extension);
        inputEditText = extension.getInputEditText();
        // Android Q 起可直接设置光标样式，低版本通过反射修改光标颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            inputEditText.setTextCursorDrawable(R.drawable.shape_edit_cursor);
        } else {
            setCursorDrawableColor(inputEditText, Color.parseColor("#F9752B"));
        }
        return containerView;
    }

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        // Each adapter is built with the targetId stored in onCreate.
        return new CustomMessageListAdapter(context, targetId);
    }

    /**
     * use reflection  to change cursor color. <br>
     * <font color='red'>setCursorDrawableColor(editText, Color.RED)</font>
     *
     * @param editText the editText to set
     * @param color    color see {@link Color}
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        // Reads the cursor drawable resource id from TextView's private mCursorDrawableRes field
        // and fetches the Editor object held in mEditor. It then replaces the Editor's
        // mCursorDrawable array with two freshly loaded copies of that resource, each tinted with
        // SRC_IN so the colour fills only the drawable's own shape. The field is set last, so a
        // failure at any earlier step leaves the cursor unchanged, and every Throwable is
        // swallowed without a trace.
        try {
            Field fCursorDrawableRes =
                    TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Class<?> clazz = editor.getClass();
            Field fCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];

            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }
}
