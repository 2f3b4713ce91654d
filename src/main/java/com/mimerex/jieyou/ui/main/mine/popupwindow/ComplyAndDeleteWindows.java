/*
 * Shows a small popup with copy and delete items over a BaseActivity. The constructor inflates the
 * layout, sizes the window from two dimension resources, makes it focusable and closable by
 * outside touches, and wires both text views to onClick. onClick passes the tap to whichever
 * optional listener the caller set through the two setters, then dismisses. The dismiss listener
 * puts the host window's alpha back to fully opaque.
 */
package com.mimerex.jieyou.ui.main.mine.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.base.BaseActivity;

public class ComplyAndDeleteWindows extends PopupWindow implements View.OnClickListener {

    /**
     * Kept so backgroundAlpha can reach the host activity's window after construction.
     */
    private BaseActivity mContext;
    public View conentView;

    //点击复制的接口
    private View.OnClickListener onCopyClickListener;
    //点击删除的接口
    private View.OnClickListener onDeleteClickListener;

    public ComplyAndDeleteWindows(BaseActivity mContext) {
        this.mContext = mContext;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popwindow_comply_and_delete, null);
        this.setContentView(conentView);
        this.setWidth(mContext.getResources().getDimensionPixelOffset(R.dimen.dp_70));
        this.setHeight(mContext.getResources().getDimensionPixelOffset(R.dimen.dp_100));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        this.setBackgroundDrawable(new ColorDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();

        // Runs on every dismissal, whether from an item tap, an outside touch or the back key, so
        // the host window always ends at alpha 1.0.
        this.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        // Reads the window's current attributes, changes only alpha, and writes them back;
        // changing lp alone does not affect the window until setAttributes is called.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }

    private void initView() {
        TextView tvCopy = conentView.findViewById(R.id.tv_copy);
        TextView tvDelete = conentView.findViewById(R.id.tv_delete);
        tvCopy.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each item runs its listener first, if one was set, and then dismisses; with no listener
        // the tap only closes the popup. Clicks from any other view id are ignored.
        int id = v.getId();
        if (id == R.id.tv_copy) {
            if (onCopyClickListener != null) {
                onCopyClickListener.onClick(v);
            }
            dismiss();
        } else if (id == R.id.tv_delete) {
            if (onDeleteClickListener != null) {
                onDeleteClickListener.onClick(v);
            }
            dismiss();
        }
    }

    /**
     * onClick reads this field at tap time, so it can be set before or after the popup is shown;
     * null makes copy only dismiss.
     */
    public void setOnCopyClickListener(View.OnClickListener onCopyClickListener) {
        this.onCopyClickListener = onCopyClickListener;
    }

    public void setOnDeleteClickListener(View.OnClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }
}
