/*
 * Message dialog whose buttons are chosen by the tag it is shown with: one acknowledge button, or
 * a two-button row whose texts depend on the tag. The text comes from a tips value passed in a
 * bundle and is kept across recreation through the saved instance state. For the agree/disagree
 * tag, the text is rebuilt with two clickable phrases that open UserAgreementActivity. Each button
 * click only calls the listener set through the chainable setters, so a listener must dismiss the
 * dialog itself through the instance it receives.
 */
package com.mimerex.jieyou.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.main.UserAgreementActivity;
import com.mimerex.jieyou.utils.SpanUtils;

/**
 * 通用提示对话框，按显示时的tag决定按钮样式
 */
public class CustomDialog extends DialogFragment {

    /**
     * Tag values read by initView. The notice, dub and preview tags have no branch there, so they
     * keep the layout's default visibilities and button texts.
     */
    public static final String TIPS_IKNOW = "iknow";
    public static final String TIPS_YES_AND_NO = "yes_and_no";
    public static final String TIPS_SETTING = "tips_setting";
    public static final String TIPS_DELETE_AND_CANCEL = "delete_and_cancel";
    public static final String TIPS_SURE_AND_CANCEL = "tips_sure_and_cancel";
    public static final String TIPS_NOTICE = "tips_notice";
    public static final String TIPS_DUB = "tips_dub";
    public static final String TIPS_PREVIEW = "tips_preview";
    public static final String TIPS_AGREE_DISAGREE = "tips_agree_disagree";
    /**
     * Text shown by this instance, set by newInstance or setBundle and kept in the saved state.
     */
    private String tips;
    private View rootView;
    /**
     * Host activity set in onAttach; the cast there throws if the host is not an
     * AppCompatActivity.
     */
    private Context mContext;
    /**
     * 存放消息的布局
     */
    private TextView mTvShowTips;
    /**
     * 知道了
     */
    private TextView mTvIKnow;
    /**
     * 是否 布局 是和否 布局
     */
    private LinearLayout mLlYesNoRoot;
    /**
     * 否
     */
    private TextView mTvFou;
    /**
     * 是
     */
    private TextView mTvYes;
    private View mCancelLine;
    /**
     * 取消
     */
    private TextView mTvCancel;
    private TextView mTvTitle;
    private String noticeId;

    /**
     * bundle must not be null. A missing tips key leaves tips null, which the agree/disagree
     * layout cannot handle.
     */
    public static CustomDialog newInstance(Bundle bundle) {
        CustomDialog customDialog = new CustomDialog();
        // The value is not placed in the fragment's arguments. The text is restored from the
        // saved instance state when the fragment is recreated.
        customDialog.tips = bundle.getString("tips");
        return customDialog;
    }

    public void setBundle(Bundle bundle) {
        tips = bundle.getString("tips");
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_center_bg_white);
        mContext = (AppCompatActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog. This runs each time the view is
        // built, so it overrides a setCanCancel call made before that.
        setCancelable(false);

        // A recreated instance starts with tips null, so the saved text is read back before the
        // views use it.
        if (savedInstanceState != null) {
            tips = savedInstanceState.getString("tips");
        }

        rootView = inflater.inflate(R.layout.fragment_custom_dialog, container, false);

        // findView must run first, because initView and initListener use the views it looks up.
        findView();
        initView();
        initListener();
        return rootView;
    }

    private void findView() {
        mTvIKnow = (TextView) rootView.findViewById(R.id.tv_i_know);
        mTvShowTips = (TextView) rootView.findViewById(R.id.tv_show_tips);
        mLlYesNoRoot = (LinearLayout) rootView.findViewById(R.id.ll_yes_no_root);
        mTvFou = (TextView) rootView.findViewById(R.id.tv_fou);
        mTvYes = (TextView) rootView.findViewById(R.id.tv_yes);
        mTvCancel = (TextView) rootView.findViewById(R.id.tv_cancel);
        mCancelLine = rootView.findViewById(R.id.cancel_line);
        mTvTitle = rootView.findViewById(R.id.tv_title);
    }


    private void initView() {
        // This is the tag passed to show.
        String tag = getTag();

        mTvShowTips.setGravity(Gravity.CENTER);

        // 是单独的一个按钮
        if (TIPS_IKNOW.equals(tag)) {
            mTvIKnow.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the space of the hidden row or button in the layout, while GONE
            // removes the cancel button and its line entirely.
            mLlYesNoRoot.setVisibility(View.INVISIBLE);
            mTvCancel.setVisibility(View.GONE);
            mCancelLine.setVisibility(View.GONE);
        } else if (TIPS_YES_AND_NO.equals(tag)) {
            // This branch keeps the layout's own texts for both buttons.
            mTvIKnow.setVisibility(View.INVISIBLE);
            mLlYesNoRoot.setVisibility(View.VISIBLE);
            mTvCancel.setVisibility(View.GONE);
            mCancelLine.setVisibility(View.GONE);
        } else if (TIPS_SURE_AND_CANCEL.equals(tag)) {
            mTvIKnow.setVisibility(View.INVISIBLE);
            mLlYesNoRoot.setVisibility(View.VISIBLE);
            mTvYes.setText(getString(R.string.sure));
            mTvFou.setText(getString(R.string.cancel));
            mTvCancel.setVisibility(View.GONE);
            mCancelLine.setVisibility(View.GONE);
        } else if (TIPS_SETTING.equals(tag)) {
            mTvIKnow.setVisibility(View.INVISIBLE);
            mLlYesNoRoot.setVisibility(View.VISIBLE);
            mTvYes.setText(getString(R.string.setting));
            mTvFou.setText(getString(R.string.cancel));
            mTvCancel.setVisibility(View.GONE);
            mCancelLine.setVisibility(View.GONE);
        } else if (TIPS_DELETE_AND_CANCEL.equals(tag)) {
            mTvIKnow.setVisibility(View.INVISIBLE);
            mLlYesNoRoot.setVisibility(View.VISIBLE);
            mTvYes.setText(getString(R.string.delete));
            mTvFou.setText(getString(R.string.cancel));
            mTvCancel.setVisibility(View.GONE);
            mCancelLine.setVisibility(View.GONE);
        }

        // Plain text is set for every tag. The agree/disagree branch below replaces it with a
        // spanned copy, so its check must come after this line.
        mTvShowTips.setText(tips);

        if (TIPS_AGREE_DISAGREE.equals(tag)) {
            mTvIKnow.setVisibility(View.INVISIBLE);
            mLlYesNoRoot.setVisibility(View.VISIBLE);
            mTvYes.setText(getString(R.string.agree));
            mTvFou.setText(getString(R.string.disagree));
            mTvCancel.setVisibility(View.GONE);
            mCancelLine.setVisibility(View.GONE);
            mTvShowTips.setGravity(Gravity.LEFT);
            mTvShowTips.setTextColor(getResources().getColor(R.color.black));
            mTvTitle.setVisibility(View.VISIBLE);
            mTvFou.setTextColor(getResources().getColor(R.color.color_D8D8D8));
            // 文字颜色处理
            SpanUtils spanUtils = new SpanUtils();
            // tips must contain the first phrase and, after it, the second; otherwise indexOf
            // gives -1 or j falls before i, and substring throws. Example: with the first phrase
            // at 3 and the second at 8 in a 12-character text, the pieces are [0,3), the link
            // [3,7), [7,8), the link [8,12) and an empty tail.
            int i = tips.indexOf("用户协议");
            int j = tips.indexOf("隐私政策");

            SpannableStringBuilder spannableStringBuilder = spanUtils
                    .append(tips.substring(0, i))
                    .append(tips.substring(i, i + "用户协议".length()))
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            Bundle bundle = new Bundle();
                            // The two links differ only in the path extra they pass to
                            // UserAgreementActivity; the second link passes privacy_policy.
                            bundle.putString("path", "user_agreement");
                            Intent intent = new Intent(mContext, UserAgreementActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            // Overriding without calling super sets the link color but leaves out
                            // ClickableSpan's default underline.
                            ds.setColor(ContextCompat.getColor(mContext, R.color.color_F9752B));
                        }
                    })
                    .append(tips.substring(i + "用户协议".length(), j))
                    .append(tips.substring(j, j + "隐私政策".length()))
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("path", "privacy_policy");
                            Intent intent = new Intent(mContext, UserAgreementActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(ContextCompat.getColor(mContext, R.color.color_F9752B));
                        }
                    })
                    .append(tips.substring(j + "隐私政策".length()))
                    .create();

            mTvShowTips.setText(spannableStringBuilder);
            mTvShowTips.setMovementMethod(LinkMovementMethod.getInstance());// 才能响应点击事件
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreateView; without it, the text would be lost when the
        // fragment is recreated.
        outState.putString("tips", tips);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public CustomDialog setNoticeId(String noticeId) {
        this.noticeId = noticeId;
        return this;
    }

    public interface OnCustomClickListener {
        void onClick(CustomDialog dialog);
    }

    /**
     * Listeners are held only in fields and are not saved, so after recreation the buttons do
     * nothing until listeners are set again.
     */
    private CustomDialog.OnCustomClickListener onPositiveListener;

    public CustomDialog setOnPositiveListener(CustomDialog.OnCustomClickListener onPositiveListener) {
        this.onPositiveListener = onPositiveListener;
        return this;
    }

    private CustomDialog.OnCustomClickListener onNegativeListener;

    public CustomDialog setOnNegativeListener(CustomDialog.OnCustomClickListener onNegativeListener) {
        this.onNegativeListener = onNegativeListener;
        return this;
    }

    private CustomDialog.OnCustomClickListener onIKnowClickListener;

    public CustomDialog setOnIKnowClickListener(CustomDialog.OnCustomClickListener onIKnowClickListener) {
        this.onIKnowClickListener = onIKnowClickListener;
        return this;
    }

    private CustomDialog.OnCustomClickListener onCancelListener;

    public CustomDialog setOnCancelListener(CustomDialog.OnCustomClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    /**
     * Returns this for chaining. onCreateView sets the dialog non-cancelable, so this only lasts
     * if it is called after the view is built.
     */
    public CustomDialog setCanCancel(boolean canCancel) {
        setCancelable(canCancel);
        return this;
    }

    private void initListener() {
        // A button whose listener is null does nothing when clicked, and no button dismisses the
        // dialog on its own.
        mTvIKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onIKnowClickListener != null) onIKnowClickListener.onClick(CustomDialog.this);
            }
        });

        mTvFou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNegativeListener != null) onNegativeListener.onClick(CustomDialog.this);
            }
        });

        mTvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPositiveListener != null) onPositiveListener.onClick(CustomDialog.this);
            }
        });

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelListener != null) onCancelListener.onClick(CustomDialog.this);
            }
        });

    }


}
