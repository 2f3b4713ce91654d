/*
 * Shows one of two text documents read from assets. initView settles path from the "path" extra
 * and sets the matching title. loadData then loads path + ".txt" through readAsset into the
 * content view. The back frame closes the screen.
 */
package com.mimerex.jieyou.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用户协议 / 隐私政策
 * The "path" extra names the document: "user_agreement" or "privacy_policy". The text is read from
 * the file of that name (.txt) in assets.
 */
public class UserAgreementActivity extends BaseActivity {

    private static final String PATH_PRIVACY_POLICY = "privacy_policy";
    private static final String PATH_USER_AGREEMENT = "user_agreement";

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private View mViewTitleLine;
    private TextView mTvContent;

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_agreement);
        // The order matters: initView needs the views found here, and loadData needs the path that
        // initView settles.
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    private void findView() {
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mViewTitleLine = findViewById(R.id.view_title_line);
        mTvContent = findViewById(R.id.tv_content);
    }

    private void initView() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing extra leaves path null, which the check below turns into the user
            // agreement.
            path = getIntent().getExtras().getString("path");
        }
        // Anything other than the privacy policy shows the user agreement.
        if (!PATH_PRIVACY_POLICY.equals(path)) {
            path = PATH_USER_AGREEMENT;
        }
        // The title follows the same path that loadData reads, so the heading and the text always
        // match.
        mTvTitle.setText(getString(PATH_PRIVACY_POLICY.equals(path) ? R.string.privacy_policy : R.string.user_agreement));
    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {

    }

    private void loadData() {
        // path is never null at this point, so the file is always either privacy_policy.txt or
        // user_agreement.txt.
        mTvContent.setText(readAsset(path + ".txt"));
    }

    /**
     * Reads a UTF-8 text file from assets; an unreadable file gives an empty text.
     */
    private String readAsset(String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(fileName);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at the end of the stream. Only the length bytes actually read are
            // copied, because the last chunk may fill the buffer only partly.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            // Decoding happens only once all bytes are collected, so a multi-byte character split
            // across two 4096-byte chunks still decodes correctly.
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset leaves the content blank, but the screen still opens.
            return "";
        } finally {
            // inputStream stays null when open itself failed, so close is only tried on a stream
            // that was opened.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
