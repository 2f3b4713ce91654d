package com.mimerex.jieyou.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码倒计时：倒计时期间按钮不可点击并显示剩余秒数，结束后恢复原来的文字
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final TextView mTextView;
    /**
     * The label shown before the countdown, put back when it finishes.
     */
    private final CharSequence originalText;

    /**
     * @param textView          the "get code" button
     * @param millisInFuture    total time in ms, e.g. 60000
     * @param countDownInterval tick interval in ms, e.g. 1000
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        // The label is captured at construction, so finish restores that text even if it changed
        // meanwhile.
        this.originalText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The button cannot send another code while counting down. Rounded up, so a 60000 ms
        // countdown starts at 60 s.
        mTextView.setClickable(false);
        mTextView.setEnabled(false);
        // Rounding up: 59001 ms shows 60 s and 59000 ms shows 59 s.
        long seconds = (millisUntilFinished + 999) / 1000;
        mTextView.setText(seconds + "s后重新获取");
    }

    @Override
    public void onFinish() {
        mTextView.setText(originalText);
        mTextView.setClickable(true);
        mTextView.setEnabled(true);
    }
}
