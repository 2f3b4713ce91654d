/*
 * Shows the signed-in user's avatar, nickname and a QR code built on the device from
 * AppConfig.currentUserId. onCreate runs findView, initView, initListener, initData and loadData
 * in that order, and findView must come first because the later steps use the view fields it
 * fills. loadData asks createQrCode for a square bitmap and leaves the image view untouched when
 * nothing could be encoded.
 */
package com.mimerex.jieyou.ui.main.mine.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.UIHelper;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.mimerex.jieyou.weiget.CircleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的二维码
 * The QR code holds the current user's id only, which is what the scan result handler in
 * MainActivity expects ("result_content" = userId, then UserInfoActivity).
 */
public class MyQrCodeActivity extends BaseActivity {

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private View mViewTitleLine;
    private CircleImageView mIvUserHead;
    private TextView mTvUserName;
    private ImageView mIvQrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_my_qr_code);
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
        mIvUserHead = findViewById(R.id.iv_user_head);
        mTvUserName = findViewById(R.id.tv_user_name);
        mIvQrCode = findViewById(R.id.iv_qr_code);
    }

    private void initView() {
        ImageLoadUtils.loadUserHead(mContext, mIvUserHead, PathMangerUtils.getUserHeadUrl(AppConfig.currentUserId, UserInfoUtils.getServerUpdateId()));
        mTvUserName.setText(UserInfoUtils.getNickName());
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
        // The side length is 220 dp turned into pixels by UIHelper.dip2px, so the code keeps one
        // physical size across screen densities.
        Bitmap bitmap = createQrCode(AppConfig.currentUserId, UIHelper.dip2px(mContext, 220));
        // A null bitmap means the user id was empty or encoding failed; the ImageView then keeps
        // whatever the layout gave it.
        if (bitmap != null) {
            mIvQrCode.setImageBitmap(bitmap);
        }
    }

    /**
     * Encodes content as a black-on-white QR code of size x size pixels; null if it cannot be
     * encoded.
     */
    private Bitmap createQrCode(String content, int size) {
        // QRCodeWriter rejects empty contents, and a size of zero or less cannot make a bitmap, so
        // both cases return null early.
        if (TextUtils.isEmpty(content) || size <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 makes any non-ASCII content encode as UTF-8 bytes, and a margin of 1 keeps a
        // one-module quiet zone instead of ZXing's wider default border.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Width and height are read back from the matrix rather than taken from size, because
            // ZXing may return a matrix larger than asked when the code needs more room.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, so pixel (x, y) lands at y * width + x; with
                    // width 660, (5, 2) goes to index 1325.
                    pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // Encoding failures are only logged, and the null makes loadData skip setting the
            // image.
            e.printStackTrace();
            return null;
        }
    }
}
