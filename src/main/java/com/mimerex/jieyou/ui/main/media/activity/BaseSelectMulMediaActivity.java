/*
 * Shows the device's photos and videos in a three-column grid, lets the user switch folders, and
 * picks items by tap or by dragging across cells. What a pick means is left to a subclass through
 * addItem and addMaterialListener. onCreate binds views, builds both adapters, reads the launch
 * mode, registers the two scan callbacks and only then starts both reads. Each callback builds a
 * path-keyed map on a worker, appends to the shared all-media lists, then returns through runUI.
 * Whichever callback sees both done flags sorts everything newest first, adds the combined tab,
 * restores the saved folder and scrolls to the remembered position.
 */
package com.mimerex.jieyou.ui.main.media.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.config.AppVariablesData;
import com.mimerex.jieyou.model.databean.ElementBean;
import com.mimerex.jieyou.model.event.RefreshAllPhotoAdapterEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.media.adapter.MaterialMulMediaLibraryAdapter;
import com.mimerex.jieyou.ui.main.media.adapter.MediaFolderAdapter;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.ui.main.media.model.PhotoBean;
import com.mimerex.jieyou.ui.main.media.model.PickMediaTab;
import com.mimerex.jieyou.ui.main.media.model.PickMessage;
import com.mimerex.jieyou.ui.main.media.model.VideoBean;
import com.mimerex.jieyou.ui.main.media.pickmedia.PickMediaHelper;
import com.mimerex.jieyou.ui.main.media.pickmedia.listener.PickPhotoCallback;
import com.mimerex.jieyou.ui.main.media.pickmedia.listener.PickVideoCallback;
import com.mimerex.jieyou.ui.main.media.utils.WrapContentGridLayoutManager;
import com.mimerex.jieyou.utils.AnimationUtils;
import com.mimerex.jieyou.utils.FileUtils;
import com.mimerex.jieyou.utils.SpUtil;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.UIHelper;
import com.mimerex.jieyou.utils.handler.ExecutorUtil;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.PhotoRecyclerView;
import com.mimerex.jieyou.weiget.listener.AddMaterial;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the grid, the folder list and the drag-selection logic. Subclasses supply addItem, which
 * accepts or refuses one item, and addMaterialListener, which opens one item. The result of
 * addItem matters only on the drag-selection path; a plain tap ignores it.
 */
public abstract class BaseSelectMulMediaActivity extends BaseActivity implements AddMaterial {

    protected LinearLayout mLlLeftBack;
    protected ImageView mIvLeftBack;
    protected TextView mTvLeft;
    protected TextView mTvToolTitle;
    protected TextView mTvRight;
    protected TextView mTvClearSelectData;
    protected PhotoRecyclerView mRvMedia;
    protected TextView mTvPreview;
    protected FrameLayout mFlCompleteRoot;
    protected TextView mTvCompleteTimes;
    protected RecyclerView mRvMediaFolder;
    protected LinearLayout mLlTitleRoot;
    protected ImageView mIvTitleUpDown;
    protected ImageView mIvScalePhotoView;
    protected FrameLayout mFlRootView;
    /**
     * getClass() is read on each instance, so the tag is the simple name of the concrete subclass,
     * not of this base class.
     */
    protected String TAG = this.getClass().getSimpleName();
    /**
     * Folder tabs exactly as the photo scan delivered them. A tab's index here is the index the
     * helper's getPhotoChildPathList expects, which is why folder clicks resolve a tab with
     * indexOf on this list instead of its place in folderList.
     */
    private List<PickMediaTab> photoTabList;
    /**
     * Video counterpart of photoTabList; its indexes line up with getVideoChildPathList.
     */
    private List<PickMediaTab> videoTabList;
    protected MaterialMulMediaLibraryAdapter materialLibraryAdapter;
    /**
     * Keyed by original file path, so a video listed under several folders is kept once. Cleared
     * at the start of each video scan before refilling.
     */
    protected Map<String, VideoBean> videoMap = new HashMap<>();
    /**
     * Same dedup by path for photos, except that paths containing the tencent marker are keyed in
     * lower case.
     */
    protected Map<String, PhotoBean> photoMap = new HashMap<>();
    /**
     * The rows the grid shows. initView hands this list to the grid adapter, and every view switch
     * clears and refills it in place and then notifies, so adapter positions and child tags index
     * this list.
     */
    protected List<MediaBean> data = new ArrayList<>();
    /**
     * Union of photos and videos. Both worker threads append to it, so appends and the photo sort
     * run inside synchronized blocks on this list. sortData later orders it newest first.
     */
    protected List<MediaBean> allMediaData = new ArrayList<>();
    protected List<MediaBean> allVideoData = new ArrayList<>();
    protected List<MediaBean> allPhotoData = new ArrayList<>();
    /**
     * Adapter of the folder drop-down; its rows come from folderList.
     */
    private MediaFolderAdapter mediaFolderAdapter;
    /**
     * Tabs shown in the folder drop-down: per-folder tabs of one kind chosen by takeMode, plus
     * summary tabs that are each inserted at index 0. sortData always runs after both
     * sortVideoData and sortPhotoData, so the combined photo-and-video tab ends up first.
     */
    private List<PickMediaTab> folderList = new ArrayList<>();
    private PickMediaHelper pickMediaHelper;
    /**
     * Each flag turns true once its scan's UI step has run. The combined list is built only when
     * both are true, so the photo and video scans may finish in either order.
     */
    private boolean pickVideoOver, pickPhotoOver;
    //选择的媒体类型，3代表视频
    protected int takeMode;
    //是否是编辑数据
    protected int isEditData;
    //当前选中的媒体文件夹
    protected PickMediaTab currentMediaTab;
    /**
     * True while the enlarged long-press preview is shown. Touch dispatch returns early while it
     * is set, so a drag cannot change the selection behind the preview.
     */
    private boolean isScale;
    /**
     * Adapter positions already handled during the current drag gesture, so each cell is toggled
     * at most once per gesture. It is cleared on down, up and cancel.
     */
    private List<Integer> selectPics = new ArrayList<>();
    /**
     * Slide mode reported by PhotoRecyclerView. Move events change the selection only while this
     * is true.
     */
    private boolean scrollTouchSelected;
    /**
     * Anchor of the drag range, meaning the first cell touched in slide mode; -1 means no anchor
     * yet.
     */
    private int startIndex = -1;
    /**
     * Position of the cell that was long-pressed, used when a tap on the preview has to find that
     * cell again to shrink back onto it.
     */
    private int curLongTouchPosition;
    /**
     * Set by the tap listeners immediately before addMaterial and forwarded unchanged to
     * addMaterialListener.
     */
    private boolean isTextOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initData creates pickMediaHelper, which initListener needs. initView
        // creates the adapters that initListener attaches to. loadData comes last so both scan
        // callbacks are registered before any read starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_select_mul_media);
        findView();
        initView();
        initData();
        initListener();
        loadData();
    }

    protected void findView() {
        mLlLeftBack = findViewById(R.id.ll_left_back);
        mIvLeftBack = findViewById(R.id.iv_left_back);
        mTvLeft = findViewById(R.id.tv_left);
        mTvToolTitle = findViewById(R.id.tv_tool_title);
        mTvRight = findViewById(R.id.tv_right);
        mTvClearSelectData = findViewById(R.id.tv_clear_select_data);
        mRvMedia = findViewById(R.id.rv_media);
        mTvPreview = findViewById(R.id.tv_preview);
        mFlCompleteRoot = findViewById(R.id.fl_complete_root);
        mTvCompleteTimes = findViewById(R.id.tv_complete_times);
        mRvMediaFolder = findViewById(R.id.rv_media_folder);
        mLlTitleRoot = findViewById(R.id.ll_title_root);
        mIvTitleUpDown = findViewById(R.id.iv_title_up_down);
        mIvScalePhotoView = findViewById(R.id.iv_scale_photo_view);
        mFlRootView = findViewById(R.id.fl_root_view);
    }

    protected void initView() {
        // Three columns, so on a 360 px wide grid each cell is about 120 px wide; the long-press
        // preview size is derived from that width.
        WrapContentGridLayoutManager mLayoutManager = new WrapContentGridLayoutManager(mContext, 3);
        mRvMedia.setLayoutManager(mLayoutManager);
        materialLibraryAdapter = new MaterialMulMediaLibraryAdapter(mContext);
        // The adapter gets the data field itself, not a copy made here. That is why the rest of
        // the class mutates data in place and then calls notify.
        materialLibraryAdapter.setData(data);
        mRvMedia.setAdapter(materialLibraryAdapter);

        LinearLayoutManager mediaFolderLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRvMediaFolder.setLayoutManager(mediaFolderLayoutManager);
        mediaFolderAdapter = new MediaFolderAdapter(mContext);
        mediaFolderAdapter.setData(folderList);
        mRvMediaFolder.setAdapter(mediaFolderAdapter);
        // INVISIBLE rather than GONE, so isShown() reports false and the first title click opens
        // the list.
        mRvMediaFolder.setVisibility(View.INVISIBLE);
        mTvRight.setVisibility(View.INVISIBLE);
        mTvToolTitle.setText(R.string.photo_and_video);
        mTvPreview.setVisibility(View.INVISIBLE);
    }

    protected void initData() {
        pickMediaHelper = new PickMediaHelper(mContext);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // When there are no extras both fields stay 0. takeMode 3 lists video folders;
            // takeMode 4 together with isEditData 1 enables the all-photo tab in sortPhotoData.
            takeMode = getIntent().getExtras().getInt("takeMode", 0);
            isEditData = getIntent().getExtras().getInt("isEditData", 0);
        }
    }

    protected void initListener() {
        pickMediaHelper.readMediaListener(new PickPhotoCallback() {
            @Override
            public void onError(PickMessage message) {
            }

            @Override
            public void onSuccess(ArrayList<PickMediaTab> result, String msg) {
                // Runs once the photo folder scan has finished; result lists the photo folders.
                photoTabList = result;
                // Per-folder photo tabs are listed in every mode except 3. The video callback
                // lists its tabs only in mode 3, so takeMode alone tells the folder-click code
                // which helper list a plain folder tab belongs to.
                if (takeMode != 3) {
                    folderList.addAll(photoTabList);
                }
                // Walking every folder's children and building the map runs on a worker via
                // runWorker, and the view updates come back through runUI.
                ExecutorUtil.getInstance().runWorker(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            photoMap.clear();
                            int photoFolderSize = result.size();
                            for (int i = 0; i < photoFolderSize; i++) {
                                PickMediaTab pickFolder = result.get(i);
                                // i is the folder's position in result, and that is the index the
                                // helper's child lists use.
                                ArrayList<PhotoBean> photoChildList = pickMediaHelper.getPhotoChildPathList(i);
                                for (PhotoBean photoBean : photoChildList) {
                                    String key = photoBean.getOriginalFilePath();
                                    // Paths with tencent in one of these three casings are keyed
                                    // in lower case. For example /sdcard/Tencent/a.jpg and
                                    // /sdcard/tencent/a.jpg both become key /sdcard/tencent/a.jpg,
                                    // and only the bean put last is kept.
                                    if (key.contains("tencent") || key.contains("Tencent") || key.contains("TENCENT")) {
                                        photoMap.put(key.toLowerCase(), photoBean);
                                    } else {
                                        photoMap.put(key, photoBean);
                                    }
                                }
                            }
                            // HashMap iteration order carries no meaning; sortPhotoData and
                            // sortData impose the newest-first order afterwards.
                            for (Map.Entry<String, PhotoBean> photoBeanMap : photoMap.entrySet()) {
                                String key = photoBeanMap.getKey();
                                synchronized (allMediaData) { allMediaData.add(photoMap.get(key)); }
                                allPhotoData.add(photoMap.get(key));
                            }
                        } catch (Exception e) {
                            // A failure part way through is only printed. The runUI step below
                            // still runs, so pickPhotoOver is still set and the combined build is
                            // not blocked.
                            e.printStackTrace();
                        }

                        ExecutorUtil.getInstance().runUI(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Only the callback that runs after both scans have finished
                                    // builds the combined list. Whichever scan finishes last
                                    // triggers it. The flag is set here, on the main thread, so
                                    // the two callbacks cannot both see both flags set.
                                    synchronized (allMediaData) {
                                        // May add the all-photo tab and restore the saved folder
                                        // into data, which happens before the combined list and
                                        // its tab exist.
                                        sortPhotoData();
                                    }
                                    pickPhotoOver = true;
                                    if (pickPhotoOver && pickVideoOver) {
                                        sortData();
                                        // Publishes the sorted combined list through
                                        // AppVariablesData.
                                        AppVariablesData.setAllLocalMediaBean(allMediaData);
                                        materialLibraryAdapter.notifyDataSetChanged();
                                        // Posting defers the scroll until the grid has handled the
                                        // data change. scrollToPositionWithOffset with offset 0
                                        // then puts the remembered item at the top edge; for
                                        // example, position 7 in three columns scrolls so that its
                                        // row is first.
                                        mRvMedia.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mRvMedia.scrollToPosition(AppConfig.selectMediaPosition);
                                                WrapContentGridLayoutManager mLayoutManager = (WrapContentGridLayoutManager) mRvMedia.getLayoutManager();
                                                mLayoutManager.scrollToPositionWithOffset(AppConfig.selectMediaPosition, 0);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onStart() {
            }
        });
        pickMediaHelper.readMediaListener(new PickVideoCallback() {
            @Override
            public void onError(PickMessage message) {
            }

            @Override
            public void onSuccess(ArrayList<PickMediaTab> result, String msg) {
                // Runs once the video folder scan has finished; it mirrors the photo callback.
                videoTabList = result;
                // Per-folder video tabs are listed only in mode 3.
                if (takeMode == 3) {
                    folderList.addAll(videoTabList);
                }
                ExecutorUtil.getInstance().runWorker(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Cleared so that a repeated scan does not mix old entries into the
                            // map.
                            videoMap.clear();
                            int videoFolderListSize = result.size();
                            for (int i = 0; i < videoFolderListSize; i++) {
                                PickMediaTab imgFolder = result.get(i);
                                // i is the folder's index in result, the index
                                // getVideoChildPathList expects.
                                ArrayList<VideoBean> imageChildList = pickMediaHelper.getVideoChildPathList(i);
                                for (VideoBean videoBean : imageChildList) {
                                    String key = videoBean.getOriginalFilePath();
                                    // Same case-folding of tencent paths as in the photo scan, so
                                    // case variants of the same path collapse into one entry.
                                    if (key.contains("tencent") || key.contains("Tencent") || key.contains("TENCENT")) {
                                        videoMap.put(key.toLowerCase(), videoBean);
                                    } else {
                                        videoMap.put(key, videoBean);
                                    }
                                }
                            }
                            for (Map.Entry<String, VideoBean> videoBeanMap : videoMap.entrySet()) {
                                String key = videoBeanMap.getKey();
                                // Both lists are appended under the same lock, because the photo
                                // worker may be appending to allMediaData at the same moment.
                                synchronized (allMediaData) { allMediaData.add(videoMap.get(key)); allVideoData.add(videoMap.get(key)); }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ExecutorUtil.getInstance().runUI(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Sorts the videos and inserts the all-video tab before the
                                    // done check, so the tab already exists when sortData runs.
                                    sortVideoData();
                                    pickVideoOver = true;
                                    // True only in whichever of the two UI steps runs second.
                                    if (pickPhotoOver && pickVideoOver) {
                                        sortData();
                                        AppVariablesData.setAllLocalMediaBean(allMediaData);
                                        materialLibraryAdapter.notifyDataSetChanged();
                                        mRvMedia.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mRvMedia.scrollToPosition(AppConfig.selectMediaPosition);
                                                WrapContentGridLayoutManager mLayoutManager = (WrapContentGridLayoutManager) mRvMedia.getLayoutManager();
                                                mLayoutManager.scrollToPositionWithOffset(AppConfig.selectMediaPosition, 0);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onStart() {
            }
        });

        mediaFolderAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                // Rebuilds the grid from the clicked tab, replacing whatever data held before.
                data.clear();
                PickMediaTab pickMediaTab = folderList.get(position);
                // Summary tabs are recognised by folder name, since their name and path were both
                // set to the same string resource.
                if (pickMediaTab.getFolderName().equals(getString(R.string.photo_and_video))) {
                    data.addAll(allMediaData);
                } else if (pickMediaTab.getFolderName().equals(getString(R.string.all_video))) {
                    data.addAll(allVideoData);
                } else if (pickMediaTab.getFolderName().equals(getString(R.string.all_photo))) {
                    data.addAll(allPhotoData);
                } else {
                    if (takeMode == 3) {
                        // Maps the clicked tab back to the helper's own index, because its
                        // position in folderList is shifted by the summary tabs inserted at 0.
                        int index = videoTabList.indexOf(pickMediaTab);
                        ArrayList<VideoBean> dataList = pickMediaHelper.getVideoChildPathList(index);
                        data.addAll(dataList);
                    } else {
                        int index = photoTabList.indexOf(pickMediaTab);
                        ArrayList<PhotoBean> dataList = pickMediaHelper.getPhotoChildPathList(index);
                        // Collections.reverse works in place on the list the helper returned, so a
                        // single folder's photos show in the opposite order to the helper's list.
                        Collections.reverse(dataList);
                        data.addAll(dataList);
                    }
                }
                materialLibraryAdapter.notifyDataSetChanged();
                mTvToolTitle.setText(pickMediaTab.getFolderName());
                // Closes the drop-down with an animation and turns the arrow back to the down
                // state.
                AnimationUtils.doMoveUpAndHide(mRvMediaFolder);
                mTvRight.setVisibility(View.INVISIBLE);
                mIvTitleUpDown.setImageResource(R.mipmap.select_media_down);
                // Records which tab is now shown, so code outside this listener can tell which
                // folder the grid holds.
                currentMediaTab = pickMediaTab;

                // The clear-selection button is shown again only when something is selected; this
                // code never hides it.
                List<ElementBean> selectedElement = AppVariablesData.getSelectedElement();
                if (selectedElement.size() > 0) {
                    mTvClearSelectData.setVisibility(View.VISIBLE);
                }
            }
        });
        mLlTitleRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Toggles the drop-down. While it is open, the right-hand button is shown and the
                // clear-selection button is removed.
                if (mRvMediaFolder.isShown()) {
                    AnimationUtils.doMoveUpAndHide(mRvMediaFolder);
                    mIvTitleUpDown.setImageResource(R.mipmap.select_media_down);
                    mTvRight.setVisibility(View.INVISIBLE);
                    // Same rule as after a folder click: the clear button reappears only if at
                    // least one element is selected.
                    List<ElementBean> selectedElement = AppVariablesData.getSelectedElement();
                    if (selectedElement.size() > 0) {
                        mTvClearSelectData.setVisibility(View.VISIBLE);
                    }
                } else {
                    AnimationUtils.doMoveDownAndShow(mRvMediaFolder);
                    mIvTitleUpDown.setImageResource(R.mipmap.select_media_up);
                    mTvRight.setVisibility(View.VISIBLE);
                    mTvClearSelectData.setVisibility(View.GONE);
                }
            }
        });
        mTvRight.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Hides the drop-down at once, without the animation used by the title toggle.
                if (mRvMediaFolder.isShown()) {
                    mRvMediaFolder.setVisibility(View.INVISIBLE);
                    mTvRight.setVisibility(View.INVISIBLE);
                }
            }
        });
        materialLibraryAdapter.setOnSelectItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                // A missing file never reaches addItem; instead the toast shows the missing path.
                if (FileUtils.haveFile(data.get(position).getOriginalFilePath())) {
                    addItem(data.get(position));
                } else {
                    ToastAlone.showToast(mContext, "文件：" + data.get(position).getOriginalFilePath() + "不存在");
                }
            }
        });
        materialLibraryAdapter.setOnAdapterItemScaleListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                // Same existence check as a select tap, but this opens the item through
                // addMaterial with isTextOpen cleared.
                if (FileUtils.haveFile(data.get(position).getOriginalFilePath())) {
                    //不带字幕的
                    isTextOpen = false;
                    addMaterial(data.get(position));
                } else {
                    ToastAlone.showToast(mContext, "文件：" + data.get(position).getOriginalFilePath() + "不存在");
                }
            }
        });
        materialLibraryAdapter.setOnAdapterTextOpenListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                // Same as the scale tap except that isTextOpen is set before addMaterial, which
                // forwards it.
                if (FileUtils.haveFile(data.get(position).getOriginalFilePath())) {
                    //带字幕的
                    isTextOpen = true;
                    addMaterial(data.get(position));
                } else {
                    ToastAlone.showToast(mContext, "文件：" + data.get(position).getOriginalFilePath() + "不存在");
                }
            }
        });
        materialLibraryAdapter.setOnAdapterItemLongClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                try {
                    // Saved so that a tap on the preview can look up this cell's holder again.
                    curLongTouchPosition = position;
                    // Turning clipping off lets the enlarged view draw beyond its parent's bounds
                    // while it animates.
                    mFlRootView.setClipChildren(false);
                    MediaBean mediaBean = data.get(position);
                    int[] location = new int[2];
                    // Window coordinates of the cell become the preview's margins, so the preview
                    // starts exactly over the cell.
                    holder.itemView.getLocationInWindow(location);
                    int w = holder.itemView.getWidth();//这个就是item的宽度
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIvScalePhotoView.getLayoutParams();
                    lp.leftMargin = location[0];
                    lp.topMargin = location[1];
                    lp.width = w;
                    // Portrait 16:9 box: a 360 px wide cell gives (360 * 16) / 9 = 640 px high.
                    // The division is done in float and then truncated.
                    lp.height = (int) ((w * 16) / (float) 9);
                    mIvScalePhotoView.setLayoutParams(lp);
                    AnimationUtils.doScaleBlowUpAnim(mContext, mIvScalePhotoView, location);
                    RequestOptions options = new RequestOptions();
                    // Glide decodes the image at a square of the screen width, whatever the size
                    // of the preview view.
                    options.override(UIHelper.getScreenWidth(), UIHelper.getScreenWidth());
                    Glide.with(mContext).load(mediaBean.getOriginalFilePath()).apply(options).into(mIvScalePhotoView);
                    // From here on, touch dispatch on the grid returns early until the preview is
                    // closed.
                    isScale = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        materialLibraryAdapter.setOnAdapterLongItemClickCloseListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                try {
                    // Runs on the close callback from the adapter: drag selection resumes and
                    // clipping is restored.
                    isScale = false;
                    mFlRootView.setClipChildren(true);
                    int[] location = new int[2];
                    holder.itemView.getLocationInWindow(location);
                    holder.itemView.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIvScalePhotoView.getLayoutParams();
                    // Reset to full screen with zero margins, and doScaleShrinkAnim then animates
                    // toward the cell's location.
                    lp.leftMargin = 0;
                    lp.topMargin = 0;
                    lp.width = UIHelper.getScreenWidth();
                    lp.height = UIHelper.getScreenHeight();
                    mIvScalePhotoView.setLayoutParams(lp);
                    AnimationUtils.doScaleShrinkAnim(mContext, mIvScalePhotoView, location);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mIvScalePhotoView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                try {
                    isScale = false;
                    // Closing by tapping the preview. The holder is looked up by the remembered
                    // position, since the preview has no link to its cell.
                    RecyclerView.ViewHolder viewHolder = mRvMedia.findViewHolderForAdapterPosition(curLongTouchPosition);
                    mFlRootView.setClipChildren(true);
                    int[] location = new int[2];
                    viewHolder.itemView.getLocationInWindow(location);
                    viewHolder.itemView.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIvScalePhotoView.getLayoutParams();
                    lp.leftMargin = 0;
                    lp.topMargin = 0;
                    lp.width = UIHelper.getScreenWidth();
                    lp.height = UIHelper.getScreenHeight();
                    mIvScalePhotoView.setLayoutParams(lp);
                    AnimationUtils.doScaleShrinkAnim(mContext, mIvScalePhotoView, location);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mRvMedia.setmOnDispatchTouchListener(new PhotoRecyclerView.OnDispatchTouchListener() {
            @Override
            public void onDispatchTouch(MotionEvent ev) {
                // Ignores every touch while the preview is enlarged.
                if (isScale) {
                    return;
                }
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new gesture starts with no cells handled.
                        selectPics.clear();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The child's tag is read as its adapter position (cast to Integer), and
                        // that position indexes data.
                        View child = mRvMedia.findChildViewUnder(ev.getX(), ev.getY());//根据event的坐标找到在RecycleView中显示的子View
                        // Nothing happens unless slide mode is on, a cell lies under the finger,
                        // and that cell has not yet been handled in this gesture.
                        if (scrollTouchSelected && child != null && !selectPics.contains(child.getTag())) {
                            //滑动的图片位置
                            Integer currentPosition = (Integer) child.getTag();
                            // The first cell reached becomes the anchor for the whole gesture.
                            if (startIndex == -1) {
                                startIndex = currentPosition;
                            }
                            selectPics.add(currentPosition);
                            int selectFolderType = materialLibraryAdapter.getSelectMediaType();
                            // The state of the cell under the finger decides the whole range: if
                            // it is selected, every cell from the anchor to it is removed;
                            // otherwise every cell in the range is added.
                            boolean selected = data.get(currentPosition).isSelected();
                            if (selected) {
                                //在元素中去除数据
                                if (currentPosition > startIndex) {
                                    //从开始到当前结束滑动
                                    for (int i = startIndex; i <= currentPosition; i++) {
                                        // Removes in ascending order; for example anchor 4 and
                                        // finger on 7 remove 4, 5, 6 and 7.
                                        removeMediaFromElement(selectFolderType, i);
                                    }
                                } else if (currentPosition < startIndex) {
                                    //从当前到开始结束滑动
                                    for (int i = currentPosition; i <= startIndex; i++) {
                                        // Finger above the anchor: for example anchor 7 and finger
                                        // on 4 remove 4 through 7, still in ascending order.
                                        removeMediaFromElement(selectFolderType, i);
                                    }
                                } else {
                                    //删除当前媒体
                                    removeMediaFromElement(selectFolderType, currentPosition);
                                }
                            } else {
                                // With nine or more elements already selected, the move returns
                                // before adding anything. The check is made once per move, so a
                                // single move may still add a whole range. Types other than 0, 1
                                // and 2 have no cap here.
                                if (selectFolderType == 0) {
                                    List<ElementBean> selectedElement = AppVariablesData.getSelectedElement();
                                    int size = selectedElement.size();
                                    if (size >= 9) {
                                        return;
                                    }
                                } else if (selectFolderType == 1) {
                                    List<ElementBean> elementBeans = AppVariablesData.getSelectedElement();
                                    int size = elementBeans.size();
                                    if (size >= 9) {
                                        return;
                                    }
                                } else if (selectFolderType == 2) {
                                    List<ElementBean> elementBeans = AppVariablesData.getSelectedElement();
                                    int size = elementBeans.size();
                                    if (size >= 9) {
                                        return;
                                    }
                                }
                                //在元素中添加数据
                                if (currentPosition > startIndex) {
                                    //从开始到当前结束滑动
                                    for (int i = startIndex; i <= currentPosition; i++) {
                                        // Adds from the anchor up to the finger; for example
                                        // anchor 2 and finger on 5 add 2, 3, 4 and 5 in that
                                        // order.
                                        addMediaToElement(selectFolderType, i);
                                    }
                                } else if (currentPosition < startIndex) {
                                    //从当前到开始结束滑动
                                    for (int i = startIndex; i >= currentPosition; i--) {
                                        // Adds from the anchor down toward the finger; for example
                                        // anchor 5 and finger on 2 add 5, 4, 3 and 2, in that
                                        // order.
                                        addMediaToElement(selectFolderType, i);
                                    }
                                } else {
                                    //添加当前媒体
                                    addMediaToElement(selectFolderType, currentPosition);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Lifting or cancelling ends slide mode, clears the anchor and forgets the
                        // handled cells.
                        scrollTouchSelected = false;
                        // Item touch is turned back on only after 100 ms, so the lift of this very
                        // gesture reaches the adapter while its touch is still off.
                        mRvMedia.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                materialLibraryAdapter.setCanTouch(true);
                            }
                        }, 100);
                        startIndex = -1;
                        selectPics.clear();
                        break;
                }
            }

            @Override
            public void onScrollTouchMode(boolean modeSlide) {
                // While sliding, the adapter's own item touch is switched off, so cells the finger
                // passes over do not also fire their click listeners.
                scrollTouchSelected = modeSlide;
                materialLibraryAdapter.setCanTouch(!scrollTouchSelected);
            }
        });
    }

    /**
     * 在元素中添加数据
     */
    private void addMediaToElement(int selectFolderType, int currentPosition) {
        // Skips any item whose path is already in the selected-path list. Otherwise it asks
        // addItem, and on acceptance records the path, flags the bean as selected, and posts
        // RefreshAllPhotoAdapterEvent(-1) once nine or more elements are selected. The cell is
        // redrawn whenever its path was not yet selected, even if addItem refused.
        MediaBean mediaBean = data.get(currentPosition);
        // Marks the position as handled, so later moves in the same gesture skip it.
        if (!selectPics.contains(currentPosition)) {
            selectPics.add(currentPosition);
        }
        List<String> selectBean = AppVariablesData.getSelectBean();
        if (!selectBean.contains(mediaBean.getOriginalFilePath())) {
            // addItem may refuse. In that case the path stays out of selectBean and the bean's
            // selected flag is left unchanged.
            if (addItem(mediaBean)) {
                selectBean.add(mediaBean.getOriginalFilePath());
                if (mediaBean instanceof VideoBean) {
                    // Every branch does the same thing: it checks the count after the add, and the
                    // -1 event is posted only once the count has reached nine. A selectFolderType
                    // outside 0 to 2 posts nothing.
                    if (selectFolderType == 0) {
                        List<ElementBean> elementBeans = AppVariablesData.getSelectedElement();
                        int size = elementBeans.size();
                        if (size >= 9) {
                            EventBus.getDefault().post(new RefreshAllPhotoAdapterEvent(-1));
                        }
                    } else if (selectFolderType == 1) {
                        List<ElementBean> elementBeans = AppVariablesData.getSelectedElement();
                        int size = elementBeans.size();
                        if (size >= 9) {
                            EventBus.getDefault().post(new RefreshAllPhotoAdapterEvent(-1));
                        }
                    } else if (selectFolderType == 2) {
                        List<ElementBean> elementBeans = AppVariablesData.getSelectedElement();
                        int size = elementBeans.size();
                        if (size >= 9) {
                            EventBus.getDefault().post(new RefreshAllPhotoAdapterEvent(-1));
                        }
                    }
                } else if (mediaBean instanceof PhotoBean) {
                    if (selectFolderType == 0) {
                        List<ElementBean> elementBeans = AppVariablesData.getSelectedElement();
                        int size = elementBeans.size();
                        if (size >= 9) {
                            EventBus.getDefault().post(new RefreshAllPhotoAdapterEvent(-1));
                        }
                    } else if (selectFolderType == 1) {
                        List<ElementBean> elementBeans = AppVariablesData.getSelectedElement();
                        int size = elementBeans.size();
                        if (size >= 9) {
                            EventBus.getDefault().post(new RefreshAllPhotoAdapterEvent(-1));
                        }
                    } else if (selectFolderType == 2) {
                        List<ElementBean> elementBeans = AppVariablesData.getSelectedElement();
                        int size = elementBeans.size();
                        if (size >= 9) {
                            EventBus.getDefault().post(new RefreshAllPhotoAdapterEvent(-1));
                        }
                    }
                }
                // Sets the flag the drag logic reads to choose between adding and removing on a
                // later move.
                mediaBean.setSelected(true);
            }
            materialLibraryAdapter.notifyItemChanged(currentPosition);
        }
    }

    /**
     * 在元素中去除数据
     */
    private void removeMediaFromElement(int selectFolderType, int currentPosition) {
        // Drops the item's path from the selected-path list and clears its selected flag, then
        // posts the index the path held. The cell is not redrawn here; the refresh is left to
        // whatever handles RefreshAllPhotoAdapterEvent.
        MediaBean mediaBean = data.get(currentPosition);
        if (!selectPics.contains(currentPosition)) {
            selectPics.add(currentPosition);
        }
        // The index is taken before the removal so it can be reported. For example, removing b
        // from [a, b, c] posts 1.
        int position = AppVariablesData.getSelectBean().indexOf(mediaBean.getOriginalFilePath());
        if (position != -1) {
            AppVariablesData.getSelectBean().remove(mediaBean.getOriginalFilePath());
            mediaBean.setSelected(false);
            EventBus.getDefault().post(new RefreshAllPhotoAdapterEvent(position));
        }
    }

    protected void loadData() {
        // Starts both reads. Their callbacks may finish in either order, and pickPhotoOver and
        // pickVideoOver sort that out.
        pickMediaHelper.startReadPhoto();
        pickMediaHelper.startReadVideo();
    }

    @Override
    public void addMaterial(MediaBean mediaBean) {
        // Forwards the item together with the isTextOpen value set by whichever tap listener
        // called this.
        addMaterialListener(mediaBean, isTextOpen);
    }

    /**
     * Invoked for the scale tap and the text-open tap after the file-exists check; isTextOpen
     * tells the two apart.
     */
    public abstract void addMaterialListener(MediaBean mediaBean, boolean isTextOpen);

    /**
     * Returns whether the item was accepted. Only the drag path acts on false; a plain tap ignores
     * the result.
     */
    public abstract boolean addItem(MediaBean data);

    /**
     * 排序全部的视频媒体数据
     */
    private void sortVideoData() {
        // Sorts the videos newest first and inserts an all-video tab at index 0, using the count
        // and the newest item as its cover. An empty video list gets no tab.
        if (allVideoData != null && allVideoData.size() > 0) {
            Collections.sort(allVideoData, new Comparator<MediaBean>() {
                @Override
                public int compare(MediaBean o1, MediaBean o2) {
                    Long o1T;
                    Long o2T;
                    try {
                        // The times are read crosswise (o1T from o2), which reverses the natural
                        // order. For example, with a at 100 and b at 200, compare(a, b) is 200
                        // compared with 100, which is positive, so b sorts first.
                        o1T = Long.valueOf(o2.getMediaTakeTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A take time that cannot be read as a Long is replaced by the current
                        // time, so such an item sorts as the newest.
                        o1T = System.currentTimeMillis();
                    }
                    try {
                        o2T = Long.valueOf(o1.getMediaTakeTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        o2T = System.currentTimeMillis();
                    }
                    return o1T.compareTo(o2T);
                }
            });
            PickMediaTab video = new PickMediaTab();
            video.setFolderName(getString(R.string.all_video));
            video.setFolderPath(getString(R.string.all_video));
            video.setPhotoCount(allVideoData.size());
            // After sorting, index 0 holds the newest video, which becomes the tab's cover.
            video.setTopPhotoPath(allVideoData.get(0).getOriginalFilePath());
            folderList.add(0, video);
        }
    }

    /**
     * 排序全部的图像媒体数据
     */
    private void sortPhotoData() {
        // Sorts the photos newest first. In edit mode 1 with takeMode 4 it also adds an all-photo
        // tab, refills data from the folder saved in SpUtil (or from all photos if none is saved),
        // and sets the scroll target. In any other mode it only sorts. An empty photo list skips
        // everything.
        if (allPhotoData != null && allPhotoData.size() > 0) {
            Collections.sort(allPhotoData, new Comparator<MediaBean>() {
                @Override
                public int compare(MediaBean o1, MediaBean o2) {
                    Long o1T;
                    Long o2T;
                    try {
                        o1T = Long.valueOf(o2.getMediaTakeTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        o1T = System.currentTimeMillis();
                    }
                    try {
                        o2T = Long.valueOf(o1.getMediaTakeTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        o2T = System.currentTimeMillis();
                    }
                    return o1T.compareTo(o2T);
                }
            });
            // The "all photo" tab and restoring the saved folder happen only when isEditData is 1
            // and takeMode is 4. This runs on the UI thread, so runUI applies the view updates at
            // once.
            if (isEditData == 1 && takeMode == 4) {
                PickMediaTab photo = new PickMediaTab();
                photo.setFolderName(getString(R.string.all_photo));
                photo.setFolderPath(getString(R.string.all_photo));
                photo.setPhotoCount(allPhotoData.size());
                // The newest photo after sorting becomes the tab's cover.
                photo.setTopPhotoPath(allPhotoData.get(0).getOriginalFilePath());
                folderList.add(0, photo);
                // A saved value selects which list the grid opens on. An empty value falls through
                // to the all-photo branch further down.
                String selectTabFolderPath = SpUtil.getInstance(mContext).getSelectTabFolderPath();
                if (!TextUtils.isEmpty(selectTabFolderPath)) {
                    // Cleared before any branch refills it, so the saved folder replaces the
                    // current rows.
                    data.clear();
                    if (selectTabFolderPath.equals(getString(R.string.photo_and_video))) {
                        data.addAll(allMediaData);
                        // The title and both adapters are refreshed through runUI after data has
                        // been refilled.
                        ExecutorUtil.getInstance().runUI(new Runnable() {
                            @Override
                            public void run() {
                                mTvToolTitle.setText(selectTabFolderPath);
                                materialLibraryAdapter.notifyDataSetChanged();
                                mediaFolderAdapter.notifyDataSetChanged();
                            }
                        });
                    } else if (selectTabFolderPath.equals(getString(R.string.all_video))) {
                        data.addAll(allVideoData);
                        ExecutorUtil.getInstance().runUI(new Runnable() {
                            @Override
                            public void run() {
                                mTvToolTitle.setText(selectTabFolderPath);
                                materialLibraryAdapter.notifyDataSetChanged();
                                mediaFolderAdapter.notifyDataSetChanged();
                            }
                        });
                    } else if (selectTabFolderPath.equals(getString(R.string.all_photo))) {
                        data.addAll(allPhotoData);
                        ExecutorUtil.getInstance().runUI(new Runnable() {
                            @Override
                            public void run() {
                                mTvToolTitle.setText(selectTabFolderPath);
                                materialLibraryAdapter.notifyDataSetChanged();
                                mediaFolderAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Any other saved value is matched against each tab's folder path. Every
                        // tab is deselected and the match is reselected, and takeMode picks which
                        // helper list the match is indexed in. At this point the combined tab has
                        // not been added yet.
                        for (int i = 0; i < folderList.size(); i++) {
                            PickMediaTab pickMediaTab = folderList.get(i);
                            pickMediaTab.setSelected(false);
                            if (folderList.get(i).getFolderPath().equals(selectTabFolderPath)) {
                                if (takeMode == 3) {
                                    int index = videoTabList.indexOf(pickMediaTab);
                                    ArrayList<VideoBean> dataList = pickMediaHelper.getVideoChildPathList(index);
                                    data.addAll(dataList);
                                } else {
                                    int index = photoTabList.indexOf(pickMediaTab);
                                    ArrayList<PhotoBean> dataList = pickMediaHelper.getPhotoChildPathList(index);
                                    data.addAll(dataList);
                                }
                                pickMediaTab.setSelected(true);
                                ExecutorUtil.getInstance().runUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTvToolTitle.setText(pickMediaTab.getFolderName());
                                        materialLibraryAdapter.notifyDataSetChanged();
                                        mediaFolderAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // Nothing saved: the grid shows all photos and the title reads all photo.
                    data.clear();
                    data.addAll(allPhotoData);
                    ExecutorUtil.getInstance().runUI(new Runnable() {
                        @Override
                        public void run() {
                            mTvToolTitle.setText(R.string.all_photo);
                            mediaFolderAdapter.notifyDataSetChanged();
                        }
                    });
                }
                if (isEditData == 2 || isEditData == 0) {
                    //默认滚动到第一个
                    AppConfig.selectMediaPosition = 0;
                } else if (isEditData == 1) {
                    //滚动到指定位置
                    String originalFilePath = AppVariablesData.getSelectedElement().get(AppVariablesData.getSelectedElement().size() - 1).getOriginalFilePath();
                    // Edit mode 1 scrolls to the last selected element: the first row in data with
                    // the same path becomes the target. A path not in data leaves the previous
                    // value unchanged, and an empty selected-element list makes get(size - 1)
                    // throw.
                    if (!TextUtils.isEmpty(originalFilePath)) {
                        for (int i = 0; i < data.size(); i++) {
                            MediaBean mediaBean = data.get(i);
                            if (mediaBean.getOriginalFilePath().equals(originalFilePath)) {
                                AppConfig.selectMediaPosition = i;
                                break;
                            }
                        }
                    }
                } else {
                    AppConfig.selectMediaPosition = 0;
                }
            }
        }
    }

    /**
     * 排序全部的媒体数据
     */
    private void sortData() {
        // Sorts the combined list newest first, adds the selected photo-and-video tab at index 0,
        // shows the combined list, then applies any saved folder and sets the scroll target. It
        // runs only once both scans are done, so it is the last step of loading.
        if (allMediaData != null && allMediaData.size() > 0) {
            Collections.sort(allMediaData, new Comparator<MediaBean>() {
                @Override
                public int compare(MediaBean o1, MediaBean o2) {
                    Long o1T;
                    Long o2T;
                    try {
                        // Same crosswise read as the other comparators, so the newest item comes
                        // first; an unreadable time counts as the current time.
                        o1T = Long.valueOf(o2.getMediaTakeTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        o1T = System.currentTimeMillis();
                    }
                    try {
                        o2T = Long.valueOf(o1.getMediaTakeTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        o2T = System.currentTimeMillis();
                    }
                    return o1T.compareTo(o2T);
                }
            });
        }
        // The combined tab is built even when the sort above was skipped. With an empty
        // allMediaData, get(0) throws and the caller's catch prints it, so the publish and notify
        // steps after sortData do not run.
        PickMediaTab mediaTab = new PickMediaTab();
        mediaTab.setFolderName(getString(R.string.photo_and_video));
        mediaTab.setFolderPath(getString(R.string.photo_and_video));
        mediaTab.setPhotoCount(allMediaData.size());
        mediaTab.setTopPhotoPath(allMediaData.get(0).getOriginalFilePath());
        mediaTab.setSelected(true);
        // Inserted after the all-video and all-photo tabs, so the combined tab ends up first in
        // the drop-down.
        folderList.add(0, mediaTab);
        data.clear();
        // The default view is every item. A saved folder, if any, replaces it below.
        data.addAll(allMediaData);
        mediaFolderAdapter.notifyDataSetChanged();
        // With a saved folder, every tab is deselected first and only the matching one is
        // reselected. If no tab path matches, no tab stays selected while the grid keeps the
        // combined list.
        if (!TextUtils.isEmpty(SpUtil.getInstance(mContext).getSelectTabFolderPath())) {
            for (int i = 0; i < folderList.size(); i++) {
                PickMediaTab pickMediaTab = folderList.get(i);
                pickMediaTab.setSelected(false);
                // The saved path is read again from SpUtil on every pass of the loop.
                if (folderList.get(i).getFolderPath().equals(SpUtil.getInstance(mContext).getSelectTabFolderPath())) {
                    data.clear();
                    // Summary tabs are told apart by name; any other matching tab is loaded from
                    // the helper by its index in the scan's own list.
                    if (pickMediaTab.getFolderName().equals(getString(R.string.photo_and_video))) {
                        data.addAll(allMediaData);
                    } else if (pickMediaTab.getFolderName().equals(getString(R.string.all_video))) {
                        data.addAll(allVideoData);
                    } else if (pickMediaTab.getFolderName().equals(getString(R.string.all_photo))) {
                        data.addAll(allPhotoData);
                    } else {
                        // takeMode picks the scan list, matching the way the folder tabs were
                        // added.
                        if (takeMode == 3) {
                            int index = videoTabList.indexOf(pickMediaTab);
                            ArrayList<VideoBean> dataList = pickMediaHelper.getVideoChildPathList(index);
                            data.addAll(dataList);
                        } else {
                            int index = photoTabList.indexOf(pickMediaTab);
                            ArrayList<PhotoBean> dataList = pickMediaHelper.getPhotoChildPathList(index);
                            data.addAll(dataList);
                        }
                    }
                    pickMediaTab.setSelected(true);
                    materialLibraryAdapter.notifyDataSetChanged();
                    mTvToolTitle.setText(pickMediaTab.getFolderName());
                }
            }
        }
        // isEditData 0 or 2 scrolls to the top. For isEditData 1 the target is the row of the last
        // selected element's path, for example 12 if that path is at index 12 of data; any other
        // value also scrolls to 0.
        if (isEditData == 2 || isEditData == 0) {
            //默认滚动到第一个
            AppConfig.selectMediaPosition = 0;
        } else if (isEditData == 1) {
            //滚动到指定位置
            String originalFilePath = AppVariablesData.getSelectedElement().get(AppVariablesData.getSelectedElement().size() - 1).getOriginalFilePath();
            // A path that is not found in data leaves the previous selectMediaPosition unchanged.
            if (!TextUtils.isEmpty(originalFilePath)) {
                for (int i = 0; i < data.size(); i++) {
                    MediaBean mediaBean = data.get(i);
                    if (mediaBean.getOriginalFilePath().equals(originalFilePath)) {
                        AppConfig.selectMediaPosition = i;
                        break;
                    }
                }
            }
        } else {
            AppConfig.selectMediaPosition = 0;
        }
    }
}
