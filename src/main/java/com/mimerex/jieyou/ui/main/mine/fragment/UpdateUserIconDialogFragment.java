/*
 * Offers a bottom dialog with three choices for a new profile icon: take a photo, pick from the
 * album, or cancel. The first two forward the tap to a listener set by the caller and then close
 * the dialog; cancel only closes it. If a listener is left null, its choice just closes the
 * dialog.
 */
package com.mimerex.jieyou.ui.main.mine.fragment;

import android.view.View;
import android.widget.TextView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.base.BottomDialogFragment;

public class UpdateUserIconDialogFragment extends BottomDialogFragment {

    private TextView mTvPhotograph;
    private TextView mTvChooseFromAlbum;
    private TextView mTvCancel;
    /**
     * Both listeners are read at tap time, so they can be set any time before the user chooses.
     */
    private View.OnClickListener onPhotographListener;
    private View.OnClickListener onChooseFromAlbumListener;

    public static UpdateUserIconDialogFragment newInstance() {
        return new UpdateUserIconDialogFragment();
    }

    public void setOnChooseFromAlbumListener(View.OnClickListener onChooseFromAlbumListener) {
        this.onChooseFromAlbumListener = onChooseFromAlbumListener;
    }

    public void setOnPhotographListener(View.OnClickListener onPhotographListener) {
        this.onPhotographListener = onPhotographListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update_user_icon;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {


        // The listener is called before dismiss, so its work starts while the dialog is still
        // showing.
        mTvPhotograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPhotographListener != null) {
                    onPhotographListener.onClick(v);
                }
                dismiss();
            }
        });
        mTvChooseFromAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChooseFromAlbumListener != null) {
                    onChooseFromAlbumListener.onClick(v);
                }
                dismiss();
            }
        });
        // Cancel has no callback; it only closes the dialog.
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void findView() {
        // These three views must be assigned before initListener runs, because it sets click
        // listeners on them.
        mTvPhotograph = (TextView) mRootView.findViewById(R.id.tv_photograph);
        mTvChooseFromAlbum = (TextView) mRootView.findViewById(R.id.tv_choose_from_album);
        mTvCancel = (TextView) mRootView.findViewById(R.id.tv_cancel);
    }
}
