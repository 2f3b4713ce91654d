/*
 * Shows the device's local photo or video folders as tabs in a pager, one page per folder. The
 * root view is inflated and wired once, then loading is handed to a subclass through onStartRead.
 * PickMediaHelper reports folders to the photo or video callback, which rebuilds the shared
 * fragment list with camera folders first. It then restores the page index kept in AppConfig. From
 * then on, page changes write the index back to AppConfig so it can be restored on the next load.
 */
package com.mimerex.jieyou.ui.main.media.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.main.media.activity.FilmScanMutMediaActivity;
import com.mimerex.jieyou.ui.main.media.adapter.MaterialTabFragmentAdapter;
import com.mimerex.jieyou.ui.main.media.model.PickMediaTab;
import com.mimerex.jieyou.ui.main.media.model.PickMessage;
import com.mimerex.jieyou.ui.main.media.pickmedia.PickMediaHelper;
import com.mimerex.jieyou.ui.main.media.pickmedia.listener.PickPhotoCallback;
import com.mimerex.jieyou.ui.main.media.pickmedia.listener.PickVideoCallback;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 从本地加载媒体的基础类
 */
public abstract class BaseSelectLocalMediaFragment extends BaseFragment {
    /**
     * Cached after the first inflate so a later onCreateView returns the same view without
     * repeating setup.
     */
    protected View mRootView;
    protected TabLayout mTlMaterial;
    protected ViewPager mVpMaterialLibrary;
    /**
     * The same list instance is handed to the adapter in initData, so the read callbacks fill the
     * pager simply by adding to this list and notifying the adapter.
     */
    protected List<MaterialFragment> materialFragments;
    protected MaterialTabFragmentAdapter materialTabFragmentAdapter;
    private FrameLayout mLlCustomSearch;
    private PickMediaHelper pickMediaHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views must be found before initData uses them, and the helper created in
        // initData must exist before initListener registers callbacks on it. loadData runs last so
        // those callbacks are in place before any read starts.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_base_select_media, container, false);
            findView();
            initView();
            initData();
            initListener();
            loadData();
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Subclass hook that decides what to read; results come back through the photo or video
     * callback registered in initListener.
     */
    protected abstract void onStartRead(PickMediaHelper pickMediaHelper);

    private void findView() {
        mTlMaterial = mRootView.findViewById(R.id.tl_material);
        mVpMaterialLibrary = mRootView.findViewById(R.id.vp_material_library);
        mLlCustomSearch = mRootView.findViewById(R.id.ll_custom_search);
    }


    private void initData() {
        pickMediaHelper = new PickMediaHelper(mContext);
        materialTabFragmentAdapter = new MaterialTabFragmentAdapter(mContext.getSupportFragmentManager());
        materialFragments = new ArrayList<>();
        // The cast holds because the list was just created as an ArrayList.
        materialTabFragmentAdapter.setData((ArrayList<MaterialFragment>) materialFragments);
        mVpMaterialLibrary.setAdapter(materialTabFragmentAdapter);
        // Called after setAdapter so the tab strip is built from the adapter's pages.
        mTlMaterial.setupWithViewPager(mVpMaterialLibrary);
    }

    /**
     * Each flag becomes true only after the first successful read of its media type. Until then,
     * page events don't overwrite the saved position.
     */
    private boolean canSetPhotoFolderPosition;
    private boolean canSetVideoFolderPosition;

    private void initListener() {
        mTlMaterial.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Refreshes the newly selected folder's page when its tab is chosen.
                materialFragments.get(tab.getPosition()).notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mVpMaterialLibrary.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both scrolling and selection record the current index, so the saved position
                // follows the pager even mid-swipe.
                if (canSetPhotoFolderPosition) {
                    AppConfig.selectPhotoFolderPosition = position;
                }
                if (canSetVideoFolderPosition) {
                    AppConfig.selectVideoFolderPosition = position;
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (canSetPhotoFolderPosition) {
                    AppConfig.selectPhotoFolderPosition = position;
                }
                if (canSetVideoFolderPosition) {
                    AppConfig.selectVideoFolderPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        pickMediaHelper.readMediaListener(new PickPhotoCallback() {

            @Override
            public void onSuccess(ArrayList<PickMediaTab> pickMediaTabs, String returnTag) {
                materialTabFragmentAdapter.clear();
                // Tab i pairs with child path list i from the helper, so each page gets its
                // folder's tab and that folder's photo paths.
                int size = pickMediaTabs.size();
                List<MaterialFragment> listCamera = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    PickMediaTab pickMediaTab = pickMediaTabs.get(i);
                    MaterialFragment materialFragment = new MaterialFragment<>();
                    materialFragment.setPickMediaTab(pickMediaTab);
                    materialFragment.setData(pickMediaHelper.getPhotoChildPathList(i));
                    String folderName = pickMediaTab.getFolderName();
                    pickMediaTab.setFolderName(pickMediaTab.getFolderName());
                    // Matches "camera" in any letter case. Non-camera folders are appended in read
                    // order and camera ones are inserted in front afterwards. For example, reading
                    // A, Camera, B appends A and B and then puts Camera at index 0, giving Camera,
                    // A, B.
                    if (folderName.equalsIgnoreCase("camera")) {
                        listCamera.add(materialFragment);
                    } else {
                        materialFragments.add(materialFragment);
                    }
                }
                // 相机文件夹排在最前
                if (listCamera.size() > 0) {
                    materialFragments.addAll(0, listCamera);
                }


                materialTabFragmentAdapter.notifyDataSetChanged();
                // Restores the folder index saved by earlier page changes.
                mVpMaterialLibrary.setCurrentItem(AppConfig.selectPhotoFolderPosition);
                // Scrolls the tab strip back to its horizontal start.
                mTlMaterial.scrollTo(0, (int) mTlMaterial.getY());
                // Set only after the restore above, so page events raised while the pager is being
                // filled cannot overwrite the saved photo index before the first read completes.
                canSetPhotoFolderPosition = true;
            }

            @Override
            public void onError(PickMessage pickMessage) {

            }

            @Override
            public void onStart() {

            }
        });


        pickMediaHelper.readMediaListener(new PickVideoCallback() {
            @Override
            public void onSuccess(ArrayList<PickMediaTab> pickMediaTabs, String returnTag) {
                materialTabFragmentAdapter.clear();
                int size = pickMediaTabs.size();
                List<MaterialFragment> listCamera = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    PickMediaTab pickMediaTab = pickMediaTabs.get(i);
                    MaterialFragment materialFragment = new MaterialFragment<>();
                    materialFragment.setPickMediaTab(pickMediaTab);
                    // Same build as the photo callback, but with video child paths and the video
                    // position.
                    materialFragment.setData(pickMediaHelper.getVideoChildPathList(i));
                    String folderName = pickMediaTab.getFolderName();
                    pickMediaTab.setFolderName(pickMediaTab.getFolderName());
                    if (folderName.equalsIgnoreCase("camera")) {
                        listCamera.add(materialFragment);
                    } else {
                        materialFragments.add(materialFragment);
                    }

                }
                // 相机文件夹排在最前
                if (listCamera.size() > 0) {
                    materialFragments.addAll(0, listCamera);

                }

                materialTabFragmentAdapter.notifyDataSetChanged();
                mVpMaterialLibrary.setCurrentItem(AppConfig.selectVideoFolderPosition);
                mTlMaterial.scrollTo(0, (int) mTlMaterial.getY());
                // Enables recording of the video folder index only once the first video read has
                // placed the pager.
                canSetVideoFolderPosition = true;
            }

            @Override
            public void onError(PickMessage pickMessage) {

            }

            @Override
            public void onStart() {

            }
        });

        mLlCustomSearch.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                Intent intent = new Intent(mContext, FilmScanMutMediaActivity.class);
                // With CLEAR_TOP, if the scan activity is already in the task, the activities
                // above it are finished instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


    }

    private void loadData() {
        // The subclass's hook starts reading with the shared helper.
        onStartRead(pickMediaHelper);
    }

    private void initView() {

    }
}
