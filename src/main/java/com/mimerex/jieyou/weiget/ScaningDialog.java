/*
 * Loading dialog with a progress indicator and a notice line, built entirely in the constructor.
 * cancelable only controls dismissal by touching outside, and close chooses between the scanning
 * notice string and empty text. The public text and progress fields let callers update the view
 * afterwards, alongside setContext and setContextVisible.
 */
package com.mimerex.jieyou.weiget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimerex.jieyou.R;

public class ScaningDialog extends Dialog {
	private Context mContext;
	public TextView tv_scan_notice;
	private View mView;
	public ProgressBar scan_progress;

	public ScaningDialog(Context context, boolean cancelable, boolean close) {
		super(context, R.style.dialog_loading);
		mContext = context;
		setCanceledOnTouchOutside(cancelable);
		init(close);
	}

	private void init(boolean close) {
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_scaning, null);
		tv_scan_notice = mView.findViewById(R.id.tv_scan_notice);

		// API 22以上手动设置进度条的动画图标
		if (Build.VERSION.SDK_INT > 22) {
			scan_progress = mView.findViewById(R.id.scan_progress);
			Drawable drawable = mContext.getApplicationContext().getResources().getDrawable(R.drawable.scaning);
			scan_progress.setIndeterminateDrawable(drawable);
		}

		if(close){
			if (hasSDCard()) {
				tv_scan_notice.setText(mContext.getString(R.string.media_scaning_sdcard_notice));
			} else {
				tv_scan_notice.setText(mContext.getString(R.string.media_scaning_sdcard_notice));
			}
		}else{
			tv_scan_notice.setText("");
		}
		

		setContentView(mView);
	}

	public boolean hasSDCard() {// 判断是否有SD卡
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public void setTitle(CharSequence title) {
	}

	public void setContextVisible(boolean visible) {
		if(visible){
			tv_scan_notice.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the notice's layout space, so the dialog does not
			// change size.
			tv_scan_notice.setVisibility(View.INVISIBLE);
		}
	}
	public void setContext(String notice) {
		tv_scan_notice.setText(notice);
	}
}
