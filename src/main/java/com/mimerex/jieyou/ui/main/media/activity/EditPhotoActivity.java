/*
 * Shows the selected photos and videos as swipeable pages and lets the user delete them. initData
 * reads the shared selection list from AppVariablesData and builds one PhotoBean or VideoBean per
 * photo or video entry. For each, it picks a source: the original file, a locally saved copy, or a
 * CDN URL. Page positions can differ from selection indices, so toSelectedIndex maps a page back
 * to its selection entry before deletes and content edits. Pages report back through
 * PreviewListener to toggle the title bar and fullscreen, lock swiping and update content. Back
 * presses go first to the fragment registered through onSelectedFragment.
 */
package com.mimerex.jieyou.ui.main.media.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.config.AppVariablesData;
import com.mimerex.jieyou.model.databean.ElementBean;
import com.mimerex.jieyou.model.event.CloseBuildEvent;
import com.mimerex.jieyou.model.event.EditElementEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.media.adapter.EditPhotoAdapter;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.ui.main.media.model.PhotoBean;
import com.mimerex.jieyou.ui.main.media.model.VideoBean;
import com.mimerex.jieyou.utils.AnimationUtils;
import com.mimerex.jieyou.utils.FileUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.handler.BackHandleInterface;
import com.mimerex.jieyou.weiget.NoScrollViewPager;
import com.mimerex.jieyou.weiget.listener.PreviewListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 编辑图片页
 */
public class EditPhotoActivity extends BaseActivity implements PreviewListener, BackHandleInterface {

    /**
     * Page data for the adapter, holding only the photo and video entries, in selection order.
     */
    private List<MediaBean> editPhotoData = new ArrayList<>();
    private NoScrollViewPager mViewPager;
    private FrameLayout mFlTitleRoot;
    private LinearLayout mLlLeftBack;
    private ImageView mIvLeftBack;
    private TextView mTvTitle;
    private AppCompatImageView mIvDelete;
    private TextView mTvComplete;
    private EditPhotoAdapter editPhotoAdapter;
    /**
     * Updated by onPageSelected; delete and onChangeMainContent use it through toSelectedIndex.
     */
    private int currentPosition; // 当前的页码
    /**
     * The fragment that gets the first chance to consume a back press; set by onSelectedFragment.
     */
    private BaseFragment backHandleFragment;
    private String blogId;

    @Override
    public void onBackPressed() {
        // Falls through to popping the back stack, or to the default back action when the stack is
        // empty, only if no fragment is registered or it returns false.
        if(backHandleFragment == null || !backHandleFragment.onBackPressed()) {
            if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.activity_edit_photo);

        findView();
        initView();
        initData();
        initListener();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取View
     */
    private void findView(){
        mViewPager = findViewById(R.id.view_pager);
        mFlTitleRoot = findViewById(R.id.fl_title_root);
        mLlLeftBack = findViewById(R.id.ll_left_back);
        mIvLeftBack = findViewById(R.id.iv_left_back);
        mTvTitle = findViewById(R.id.tv_title);
        mIvDelete = findViewById(R.id.iv_delete);
        mTvComplete = findViewById(R.id.tv_complete);
    }

    /**
     * 初始化View
     */
    private void initView(){
        // The adapter starts with the empty list, so in initData the adapter is already set and
        // the notifyDataSetChanged branch normally runs.
        editPhotoAdapter = new EditPhotoAdapter(mContext, getSupportFragmentManager());
        editPhotoAdapter.setData(editPhotoData);
        mViewPager.setAdapter(editPhotoAdapter);
        mViewPager.setScroll(true);
    }

    /**
     * 初始化数据
     */
    private void initData(){
        try{
            if(getIntent() != null && getIntent().getExtras() != null){
                // getInt gives 0 when "startPosition" is absent, so the pager then opens on the
                // first page.
                currentPosition = getIntent().getExtras().getInt("startPosition");
                blogId = getIntent().getExtras().getString("blogId");
            }

            editPhotoData.clear();
            for(int i = 0; i < AppVariablesData.getSelectedElement().size(); i++){
                ElementBean elementBean = AppVariablesData.getSelectedElement().get(i);

                // Only "video" and "photo" entries become pages; entries of any other type are
                // skipped, which is why page and selection indices can diverge.
                if(elementBean.getType().equals("video")){
                    VideoBean videoBean = new VideoBean();

                    // With no original path, a locally saved copy is preferred and the CDN URL
                    // built from the element and blogId is the fallback.
                    if(TextUtils.isEmpty(elementBean.getOriginalFilePath())){// 从服务器下载
                        String localSaveFilePath = PathMangerUtils.getLocalSaveFilePath(elementBean, blogId);
                        if(FileUtils.haveFile(localSaveFilePath)){
                            videoBean.setOriginalFilePath(localSaveFilePath);
                        }else{
                            videoBean.setOriginalFilePath(AppConfig.OSS_CDN_FILE_URL + PathMangerUtils.getUrlSaveFilePath(elementBean, blogId));
                        }

                    }else{// 本地文件
                        // With an original path, the video uses that file if it exists; otherwise
                        // it goes straight to the CDN URL without checking the local saved copy.
                        if(FileUtils.haveFile(elementBean.getOriginalFilePath())){
                            videoBean.setOriginalFilePath(elementBean.getOriginalFilePath());
                        }else{
                            videoBean.setOriginalFilePath(AppConfig.OSS_CDN_FILE_URL + PathMangerUtils.getUrlSaveFilePath(elementBean, blogId));
                        }
                    }

                    videoBean.setMainContent(elementBean.getMainContent());
                    videoBean.setText(elementBean.getTxt());
                    // Converts crop start seconds to milliseconds, e.g. "2.5" becomes 2500. An
                    // unparseable value throws to the outer catch, which skips the rest of
                    // initData.
                    videoBean.setStartTime((long) (Float.parseFloat(elementBean.getCropStartTime()) * 1000));

                    try{
                        // The float is truncated to an int, e.g. "75.6" becomes 75; any parse
                        // failure sets the volume to 0.
                        videoBean.setVolume((int) (Float.valueOf(elementBean.getVolume()) * 1));
                    }catch (Exception e){
                        e.printStackTrace();
                        videoBean.setVolume(0);
                    }

                    videoBean.setState(elementBean.getState());

                    editPhotoData.add(videoBean);
                }else{
                    if(elementBean.getType().equals("photo")){
                        PhotoBean photoBean = new PhotoBean();

                        try{
                            // A missing or unparseable width or height is logged and left at the
                            // bean's default value.
                            photoBean.setWidth((int) Float.parseFloat(elementBean.getEwidth()));
                        }catch (NumberFormatException | NullPointerException e){
                            e.printStackTrace();
                        }

                        try{
                            photoBean.setHeight((int) Float.parseFloat(elementBean.getEheight()));
                        }catch (NumberFormatException | NullPointerException e){
                            e.printStackTrace();
                        }

                        // Photos try the original file first, then the local saved copy, then the
                        // CDN URL.
                        if(!TextUtils.isEmpty(elementBean.getOriginalFilePath())){
                            if(FileUtils.haveFile(elementBean.getOriginalFilePath())){
                                photoBean.setOriginalFilePath(elementBean.getOriginalFilePath());
                            }else{
                                String localSaveFilePath = PathMangerUtils.getLocalSaveFilePath(elementBean, blogId);
                                if(FileUtils.haveFile(localSaveFilePath)){
                                    photoBean.setOriginalFilePath(localSaveFilePath);
                                }else{
                                    photoBean.setOriginalFilePath(AppConfig.OSS_CDN_FILE_URL + PathMangerUtils.getUrlSaveFilePath(elementBean, blogId));
                                }
                            }
                        }else{
                            String localSaveFilePath = PathMangerUtils.getLocalSaveFilePath(elementBean, blogId);
                            if(FileUtils.haveFile(localSaveFilePath)){
                                photoBean.setOriginalFilePath(localSaveFilePath);
                            }else{
                                photoBean.setOriginalFilePath(AppConfig.OSS_CDN_FILE_URL + PathMangerUtils.getUrlSaveFilePath(elementBean, blogId));
                            }
                        }

                        photoBean.setText(elementBean.getTxt());
                        photoBean.setMainContent(elementBean.getMainContent());

                        try{
                            photoBean.setVolume((int) (Float.valueOf(elementBean.getVolume()) * 1));
                        }catch (Exception e){
                            e.printStackTrace();
                            photoBean.setVolume(0);
                        }

                        photoBean.setState(elementBean.getState());

                        editPhotoData.add(photoBean);
                    }
                }
            }

            // Runs after the loop so the adapter sees the full list before the pager jumps to
            // currentPosition.
            editPhotoAdapter.setData(editPhotoData);
            if(mViewPager.getAdapter() == null){
                mViewPager.setAdapter(editPhotoAdapter);
            }else{
                editPhotoAdapter.notifyDataSetChanged();
            }
            mViewPager.setCurrentItem(currentPosition);
            // The title shows a 1-based position over the selection list size, e.g. position 2
            // with 5 entries is formatted as "3" and "5".
            mTvTitle.setText(String.format(getString(R.string.current_and_total_selected),
                    String.valueOf(currentPosition + 1), String.valueOf(AppVariablesData.getSelectedElement().size())));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置监听器
     */
    private void initListener(){
        mLlLeftBack.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                finish();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the stored position in step with swipes so later deletes act on the
                // visible page.
                currentPosition = position;
                mTvTitle.setText(String.format(getString(R.string.current_and_total_selected),
                    String.valueOf(currentPosition + 1), String.valueOf(AppVariablesData.getSelectedElement().size())));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 删除图片
        mIvDelete.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Type is read from the selection entry that the current page shows.
                ElementBean elementBean = AppVariablesData.getSelectedElement().get(toSelectedIndex(currentPosition));
                // Entries of a type other than video or photo get no dialog, so the tap does
                // nothing.
                if(elementBean.getType().equals("video")){
                    showCustomDialog(getString(R.string.is_delete_this_video), "delete_and_cancel")
                            .setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                    // The matching selection entry and the page data are removed
                                    // together so later positions keep matching.
                                    AppVariablesData.getSelectedElement().remove(toSelectedIndex(currentPosition));
                                    // Removed by page position, because editPhotoData holds only
                                    // pages while the selection list may hold other entries.
                                    editPhotoData.remove(currentPosition);
                                    editPhotoAdapter.notifyDataSetChanged();

                                    // Reads the pager's own current item after the refresh,
                                    // because currentPosition is not changed by the removal.
                                    if (AppVariablesData.getSelectedElement().size() > 0) {
                                        mTvTitle.setText(String.format(getString(R.string.current_and_total_selected),
                                                String.valueOf(mViewPager.getCurrentItem() + 1), String.valueOf(AppVariablesData.getSelectedElement().size())));
                                        EventBus.getDefault().post(new EditElementEvent());
                                    } else {
                                        EventBus.getDefault().post(new EditElementEvent());
                                        // Once the selection is empty, CloseBuildEvent is posted;
                                        // it is the same event that onMessageEvent handles by
                                        // clearing getSelectBean() and finishing.
                                        EventBus.getDefault().post(new CloseBuildEvent());
                                    }

                                }
                            });
                }else if(elementBean.getType().equals("photo")){
                    showCustomDialog(getString(R.string.is_delete_this_photo), "delete_and_cancel")
                            .setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                    AppVariablesData.getSelectedElement().remove(toSelectedIndex(currentPosition));
                                    editPhotoData.remove(currentPosition);
                                    editPhotoAdapter.notifyDataSetChanged();

                                    if (AppVariablesData.getSelectedElement().size() > 0) {
                                        mTvTitle.setText(String.format(getString(R.string.current_and_total_selected),
                                                String.valueOf(mViewPager.getCurrentItem() + 1), String.valueOf(AppVariablesData.getSelectedElement().size())));
                                        EventBus.getDefault().post(new EditElementEvent());
                                    } else {
                                        EventBus.getDefault().post(new EditElementEvent());
                                        EventBus.getDefault().post(new CloseBuildEvent());
                                    }

                                }
                            });
                }


            }
        });

    }

    /**
     * 加载数据
     */
    private void loadData(){

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseBuildEvent event) {
        AppVariablesData.getSelectBean().clear();
        finish();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Finds the selection index of the page-th photo or video entry. For example, with a photo, an
     * entry of another type and a video, page 1 maps to index 2.
     */
    public static int toSelectedIndex(int pagePosition) {
        int count = -1;
        for (int i = 0; i < AppVariablesData.getSelectedElement().size(); i++) {
            String type = AppVariablesData.getSelectedElement().get(i).getType();
            if ("video".equals(type) || "photo".equals(type)) {
                count++;
                if (count == pagePosition) {
                    return i;
                }
            }
        }
        // When fewer photo or video entries exist than pagePosition + 1, the page position is
        // returned unchanged.
        return pagePosition;
    }

    @Override
    public void onClick(int preClickIsJustSelectFilter) {
        // Codes from the pages: 0 shows the title and leaves fullscreen, 1 hides it and enters
        // fullscreen, 2 toggles by visibility, 3 locks swiping and 4 unlocks it; other values are
        // ignored.
        switch (preClickIsJustSelectFilter){
            case 0:
                // The negative title height is the offset the title bar is animated from or to.
                AnimationUtils.showFilters(mFlTitleRoot, -mFlTitleRoot.getHeight());
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case 1:
                AnimationUtils.hideFilters(mFlTitleRoot, -mFlTitleRoot.getHeight());
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
                break;
            case 2:
                if(mFlTitleRoot.isShown()){
                    AnimationUtils.hideFilters(mFlTitleRoot, -mFlTitleRoot.getHeight());
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
                }else{
                    AnimationUtils.showFilters(mFlTitleRoot, -mFlTitleRoot.getHeight());
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                break;
            case 3:
                mViewPager.setScroll(false);
                break;
            case 4:
                mViewPager.setScroll(true);
                break;
        }
    }

    @Override
    public void changeVolume(int progress) {

    }

    @Override
    public void onChangeMainContent(MediaBean mediaBean) {
        try {
            // Writes the edited main content back to the shared selection entry for the visible
            // page; any failure is only logged.
            AppVariablesData.getSelectedElement().get(toSelectedIndex(currentPosition)).setMainContent(mediaBean.getMainContent());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAddMedia(MediaBean mediaBean) {

    }

    @Override
    public void onSelectedFragment(BaseFragment selectedFragment) {
        // Stored so that onBackPressed can hand the press to this fragment first.
        this.backHandleFragment = selectedFragment;
    }
}
