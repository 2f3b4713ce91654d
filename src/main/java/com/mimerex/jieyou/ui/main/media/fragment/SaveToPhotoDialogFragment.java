/*
 * Bottom dialog with a save button and a cancel button. The save button passes its click to the
 * listener set through setOnClickListener, if any, and then dismisses the dialog; cancel only
 * dismisses, through the fast-click guarded listener. The views come from findView and are wired
 * in initListener, which the base class is expected to call; onStart runs initView again, which
 * does nothing here.
 */
package com.mimerex.jieyou.ui.main.media.fragment;

import android.view.View;
import android.widget.TextView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.base.BottomDialogFragment;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

public class SaveToPhotoDialogFragment extends BottomDialogFragment {

    private TextView mTvSavePhoto;
    private TextView mTvCancel;
    private View.OnClickListener onClickListener;

    /**
     * The listener may stay null; the save button then only dismisses the dialog.
     */
    public void setOnClickListener(final View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment SaveToPhotoDialogFragment.
     */
    public static SaveToPhotoDialogFragment newInstance() {
        final SaveToPhotoDialogFragment fragment = new SaveToPhotoDialogFragment();
        return fragment;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        mTvSavePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                dismiss();
            }
        });

        mTvCancel.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(final View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_save_to_photo_album;
    }

    @Override
    protected void findView() {
        mTvSavePhoto = (TextView) mRootView.findViewById(R.id.tv_save_photo);
        mTvCancel = (TextView) mRootView.findViewById(R.id.tv_cancel);
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onStart() {
        super.onStart();

        initView();
    }
}
