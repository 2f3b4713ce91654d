/*
 * Bottom sheet of actions for a post: share, polish, delete, report and cancel. Each action button
 * calls the matching OnMoreInfoListener method when a listener is set, then dismisses the sheet;
 * cancel only dismisses. Which buttons show depends on whether userId matches
 * AppConfig.currentUserId. Call setUserId and setIsFavorite before the sheet starts, because
 * onStart reruns initView to apply them.
 */
package com.mimerex.jieyou.ui.main.supply_and_demand.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.ui.base.BottomDialogFragment;
import com.mimerex.jieyou.ui.main.mine.fragment.UpdateUserIconDialogFragment;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

/**
 * 更多操作对话框
 */
public class MoreInfoDialogFragment extends BottomDialogFragment {

    private TextView mTvShare;
    private TextView mTvPolish;
    private TextView mTvDelete;
    private TextView mTvCancel;
    private TextView mTvReport;
    private String userId;
    private boolean isFavorite;
    /**
     * Optional; with no listener set, the action buttons still dismiss the sheet.
     */
    private OnMoreInfoListener onMoreInfoListener;

    public MoreInfoDialogFragment() {
        // Required empty public constructor
    }

    public static UpdateUserIconDialogFragment newInstance() {
        UpdateUserIconDialogFragment fragment = new UpdateUserIconDialogFragment();
        return fragment;
    }

    public void setOnMoreInfoListener(OnMoreInfoListener onMoreInfoListener) {
        this.onMoreInfoListener = onMoreInfoListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_more_info;
    }

    @Override
    protected void findView() {
        mTvShare = mRootView.findViewById(R.id.tv_share);
        mTvPolish = mRootView.findViewById(R.id.tv_polish);
        mTvDelete = mRootView.findViewById(R.id.tv_delete);
        mTvCancel = mRootView.findViewById(R.id.tv_cancel);
        mTvReport = mRootView.findViewById(R.id.tv_report);
    }

    @Override
    protected void initListener() {
        // Each handler checks for a listener on every tap, so a listener set after the sheet opens
        // is still used.
        mTvShare.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (onMoreInfoListener != null) {
                    onMoreInfoListener.onShare();
                }
                dismiss();
            }
        });
        mTvPolish.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (onMoreInfoListener != null) {
                    onMoreInfoListener.onPolish();
                }
                dismiss();
            }
        });
        mTvDelete.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (onMoreInfoListener != null) {
                    onMoreInfoListener.onDelete();
                }
                dismiss();
            }
        });
        mTvReport.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (onMoreInfoListener != null) {
                    onMoreInfoListener.onReport();
                }
                dismiss();
            }
        });

        mTvCancel.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initView() {
        // initView can run before findView has set the views, and with no userId the buttons keep
        // the visibility set in the layout. In both cases it returns without changes.
        if (mTvShare == null) {
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // On someone else's post, share, polish and report show and delete hides; the polish label
        // reads cancel_collect or collect depending on isFavorite. On the current user's own post,
        // report hides and delete shows, while share and polish keep their layout visibility.
        if (!userId.equals(AppConfig.currentUserId)) {
            mTvShare.setVisibility(View.VISIBLE);
            mTvPolish.setVisibility(View.VISIBLE);
            mTvReport.setVisibility(View.VISIBLE);
            mTvDelete.setVisibility(View.GONE);
            if (isFavorite) {
                mTvPolish.setText(getString(R.string.cancel_collect));
            } else {
                mTvPolish.setText(getString(R.string.collect));
            }
        } else {
            mTvReport.setVisibility(View.GONE);
            mTvDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {

    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the visibility rules each time the sheet starts, so values set after creation
        // take effect when it is shown.
        initView();
    }

    @Override
    protected void loadData() {

    }

    /**
     * Callbacks for the four actions. Each fires once per tap, just before the sheet dismisses.
     */
    public interface OnMoreInfoListener {
        void onShare();

        void onPolish();

        void onDelete();

        void onReport();
    }
}
