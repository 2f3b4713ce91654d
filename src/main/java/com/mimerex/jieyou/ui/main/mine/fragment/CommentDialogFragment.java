/*
 * Shows a bottom dialog with a comment field and a send button, opening the keyboard on the field
 * when its views are set up. The send button's look follows whether the field holds text. A tap on
 * it passes the raw text to the listener and then closes the dialog. A reply name set before
 * initView turns the hint into a reply prompt; otherwise the default comment hint is shown.
 */
package com.mimerex.jieyou.ui.main.mine.fragment;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.base.BottomDialogFragment;
import com.mimerex.jieyou.utils.SoftKeyboardUtil;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

public class CommentDialogFragment extends BottomDialogFragment {

    private EditText mEtComment;
    private Button mBtnSend;
    /**
     * While this is null, a send tap only closes the dialog.
     */
    private OnSendCommentListener onSendCommentListener;
    /**
     * Read only in initView, so it must be set before the views are initialised.
     */
    private String replyName;

    public static CommentDialogFragment newInstance() {
        return new CommentDialogFragment();
    }

    public void setOnSendCommentListener(OnSendCommentListener onSendCommentListener) {
        this.onSendCommentListener = onSendCommentListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_comment;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // Relies on findView having already assigned both views.
        mEtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the button's look changes here. One or more characters gives a selected
                // button with white text; zero characters gives an unselected button with gray
                // text.
                if (s != null && s.length() > 0) {
                    mBtnSend.setSelected(true);
                    mBtnSend.setTextColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    mBtnSend.setSelected(false);
                    mBtnSend.setTextColor(Color.parseColor("#999999"));
                }
            }
        });

        mBtnSend.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Empty text is not blocked: the listener is still called, with an empty string.
                // The dialog is dismissed even when no listener is set.
                if (onSendCommentListener != null) {
                    onSendCommentListener.onSendComment(mEtComment.getText().toString());
                }
                dismiss();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initView() {
        // After the keyboard is opened, focus is requested and the focusable flags are set so the
        // field can take typed input.
        SoftKeyboardUtil.openKeybord(mEtComment);
        mEtComment.requestFocus();
        mEtComment.setFocusable(true);
        mEtComment.setFocusableInTouchMode(true);
        // A non-empty reply name becomes a hint made of the reply prefix, the name and a
        // full-width colon. A null or empty name falls back to the comment string resource.
        if (!TextUtils.isEmpty(replyName)) {
            mEtComment.setHint("回复" + replyName + "：");
        } else {
            mEtComment.setHint(getString(R.string.comment));
        }
    }

    @Override
    protected void findView() {
        mEtComment = (EditText) mRootView.findViewById(R.id.et_comment);
        mBtnSend = (Button) mRootView.findViewById(R.id.btn_send);
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public interface OnSendCommentListener {
        void onSendComment(String content);
    }
}
