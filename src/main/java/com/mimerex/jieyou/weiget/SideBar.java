/*
 * Vertical index strip of A-Z plus # that splits its padded height into equal slots and draws each
 * letter centred in its slot, highlighting the touched one. onTouchEvent maps the finger's y to a
 * slot. When the slot changes, it updates choose, notifies the listener and shows the letter in
 * the optional TextView. Up or cancel clears the highlight, the background tint and that TextView.
 */
package com.mimerex.jieyou.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引 A~Z 和 #
 * 按住或滑动时回调当前字母，并在 setTextView 设置的 TextView 中显示该字母，松手后隐藏。
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView mTextDialog;
    /**
     * -1 means nothing is pressed. onDraw highlights the slot whose index equals this value.
     */
    private int choose = -1;//当前按住的字母
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 显示当前字母的 TextView
     */
    public void setTextView(TextView textView) {
        this.mTextDialog = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        if (height <= 0 || width <= 0) {
            return;
        }
        float itemHeight = height / (float) LETTERS.length;
        // Text size is 80% of a slot but capped at 12 dp, so a tall strip does not get oversized
        // letters.
        paint.setTextSize(Math.min(itemHeight * 0.8f, 12 * density));
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            if (i == choose) {
                paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                paint.setColor(Color.rgb(0x66, 0x66, 0x66));
                paint.setTypeface(Typeface.DEFAULT);
            }
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2f;
            // Subtracting half of ascent plus descent from the slot centre centres the glyphs
            // vertically.
            canvas.drawText(LETTERS[i], width / 2f, centerY - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Slot from y: with 540 px of content and 27 letters, y = 45 px below the top padding
        // gives 45 / 540 * 27 = 2.25, truncated to 2, which is C. Positions past the last slot
        // give 27 or more and fail the range check below.
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                setBackgroundColor(Color.TRANSPARENT);
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                setBackgroundColor(Color.argb(0x22, 0, 0, 0));
                // The callback fires only when the slot changes, so moving within one letter sends
                // no repeats. An out-of-range index keeps the previous choice.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Always consuming keeps the move and up events of the whole gesture coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
