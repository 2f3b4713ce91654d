/*
 * Shows a full-screen, swipeable preview of UploadElementBean items passed in the intent, opened
 * at the given position. The user and blog ids from the extras are handed to the adapter along
 * with the list, and tapping the back frame closes the screen.
 */
package com.mimerex.jieyou.ui.main.media.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.databean.UploadElementBean;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.media.adapter.LookMediaAdapter;
import com.mimerex.jieyou.weiget.NoScrollViewPager;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.util.List;

public class LookMediaActivity extends BaseActivity {

    private List<UploadElementBean> previewData;


    private FrameLayout mFlBack;
    private NoScrollViewPager mViewPager;
    private LookMediaAdapter lookMediaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are set before setContentView, so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_look_media);
        findView();
        initView();
        initData();
        initListener();
        loadData();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void findView() {
        mViewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        mFlBack = (FrameLayout) findViewById(R.id.fl_back);
    }


    private void initView() {
        //接收数据量
        previewData = (List<UploadElementBean>) getIntent().getExtras().getSerializable("data");
        int position = getIntent().getExtras().getInt("position");
        String userId = getIntent().getExtras().getString("userId");
        String blogId = getIntent().getExtras().getString("blogId");

        // The adapter receives the ids and the data before being attached, so the pages it builds
        // have them.
        lookMediaAdapter = new LookMediaAdapter(mContext, getSupportFragmentManager());
        lookMediaAdapter.setUserId(userId);
        lookMediaAdapter.setBlogId(blogId);
        lookMediaAdapter.setData(previewData);
        mViewPager.setAdapter(lookMediaAdapter);
        mViewPager.setScroll(true);
        // The start page is set after the adapter is attached, so the position refers to an index
        // in previewData.
        mViewPager.setCurrentItem(position);
    }


    private void initListener() {

        mFlBack.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                finish();
            }
        });

    }

    private void initData() {
    }

    private void loadData() {

    }

}
