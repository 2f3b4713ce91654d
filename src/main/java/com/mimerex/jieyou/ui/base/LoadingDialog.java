/*
 * Shows a spinner dialog with one line of notice text. It stays open on a touch outside it.
 * setType, setProgress and setDownLoadFinish each change the type and progress fields and then
 * rebuild the text through updateNotice. updateNotice hides the line while neither value is set.
 */
package com.mimerex.jieyou.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mimerex.jieyou.R;

/**
 * Progress dialog shown by BaseActivity.showProgressDialog: a spinning indicator with an optional
 * line of text, which shows the download type and percentage once they are set.
 */
public class LoadingDialog extends Dialog {
    private final Context mContext;
    private TextView mTvNotice;
    /**
     * 下载类型，如"视频"
     */
    private String type;
    /**
     * 下载进度（百分比），-1 表示未开始
     */
    private int progress = -1;

    /**
     * The cancelable flag only decides whether the back key can close the dialog; a touch outside
     * never does.
     */
    public LoadingDialog(Context context, boolean cancelable) {
        super(context, R.style.dialog_loading);
        mContext = context;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_scaning, null);
        mTvNotice = view.findViewById(R.id.tv_scan_notice);
        ProgressBar progressBar = view.findViewById(R.id.scan_progress);
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.scaning);
        // The spinner keeps the drawable from its layout unless both the ProgressBar and the
        // replacement drawable are found.
        if (progressBar != null && drawable != null) {
            progressBar.setIndeterminateDrawable(drawable);
        }
        // Runs before setContentView with mTvNotice already found, so a new dialog opens with the
        // notice hidden (no type, progress -1).
        updateNotice();
        setContentView(view);
    }

    /**
     * 更新进度
     */
    public void setProgress(int percent) {
        // Clamps the value to 0..100, so 150 shows 100% and -5 shows 0%. This means -1, "not
        // started", can only come back through setDownLoadFinish.
        progress = Math.max(0, Math.min(100, percent));
        updateNotice();
    }

    /**
     * 更新类型
     */
    public void setType(String type) {
        this.type = type;
        updateNotice();
    }

    /**
     * 下载完成：显示 100%，并清除类型和进度，下次显示时从空白开始
     */
    public void setDownLoadFinish() {
        // 100% is drawn with the current type first. The fields are then reset without calling
        // updateNotice, so that text stays visible until the next setType or setProgress.
        progress = 100;
        updateNotice();
        type = null;
        progress = -1;
    }

    private void updateNotice() {
        if (mTvNotice == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // Examples: type "X" with progress 42 gives "X 42%", no type with progress 42 gives "42%",
        // and type "X" with progress -1 gives "X".
        if (!TextUtils.isEmpty(type)) {
            text.append(type);
        }
        if (progress >= 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(progress).append('%');
        }
        mTvNotice.setText(text);
        // GONE rather than INVISIBLE, so an empty notice takes no space under the spinner.
        mTvNotice.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
