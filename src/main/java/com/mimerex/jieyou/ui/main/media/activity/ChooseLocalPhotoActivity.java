package com.mimerex.jieyou.ui.main.media.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.event.ChooseBusinessLicenseEvent;
import com.mimerex.jieyou.model.event.SelectLocalPhotoEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.media.fragment.SelectLocalPhotoFragment;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.weiget.listener.AddMaterial;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 从相册选择一张图片
 * The "type" extra says what the photo is for: 814 avatar (SettingUserInfoActivity), 488 cover
 * (MyPublishActivity, MyOilGroupActivity), 407 business licence (EnterpriseCertificationActivity).
 * Photos are listed by folder by SelectLocalPhotoFragment; a tap on one (AddMaterial) sends an
 * avatar or cover on to CropLocalPhotoActivity, whose SelectLocalPhotoEvent then also closes this
 * screen, and returns a licence photo at once as a ChooseBusinessLicenseEvent.
 */
public class ChooseLocalPhotoActivity extends BaseActivity implements AddMaterial {

    /**
     * Type of the business licence; 814 (avatar) and 488 (cover) both go through cropping.
     */
    private static final int TYPE_BUSINESS_LICENSE = 407;

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private View mViewTitleLine;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_choose_local_photo);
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
    }

    private void initView() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // getInt gives 0 when "type" is absent, so a missing extra takes the crop path.
            type = getIntent().getExtras().getInt("type");
        }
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
        // Only added on the first creation; after a re-creation the fragment manager restores it.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            // The fragment gets an empty Bundle, so it has no options set.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, SelectLocalPhotoFragment.newInstance(new Bundle()))
                    .commit();
        }
    }

    /**
     * A photo was tapped in the grid (MaterialFragment has already checked that the file exists).
     */
    @Override
    public void addMaterial(MediaBean mediaBean) {
        // A licence photo is returned uncropped, and the screen closes right away.
        if (type == TYPE_BUSINESS_LICENSE) {
            EventBus.getDefault().post(new ChooseBusinessLicenseEvent(mediaBean));
            finish();
        } else {
            // For any type other than 407, this screen stays open under the crop screen until
            // SelectLocalPhotoEvent arrives.
            Bundle bundle = new Bundle();
            bundle.putSerializable("mediaBean", mediaBean);
            gotoActivity(CropLocalPhotoActivity.class, bundle);
        }
    }

    /**
     * The crop screen posted the cropped avatar or cover to the screen that asked for it; the
     * picker is no longer needed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectLocalPhotoEvent event) {
        // Closes regardless of type or event content.
        finish();
    }
}
