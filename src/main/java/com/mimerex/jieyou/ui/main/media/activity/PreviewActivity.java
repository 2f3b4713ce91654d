/*
 * Shows local photos and videos full screen in a swipeable pager, with a draggable bottom strip of
 * the items already picked. A pick is kept in step across three lists: the shared path list in
 * AppVariablesData.getSelectBean(), the shared element list in getSelectedElement(), and the local
 * selectData that backs the strip. Each new element starts background compression through
 * ManageExecutor. Finishing or backing out while that work is pending only records a step code;
 * the executor's onFinish later runs the stored step again. EventBus events tell other screens to
 * refresh, to add the elements, or to close.
 */
package com.mimerex.jieyou.ui.main.media.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.config.AppVariablesData;
import com.mimerex.jieyou.model.databean.AdjustParam;
import com.mimerex.jieyou.model.databean.BitmapModel;
import com.mimerex.jieyou.model.databean.ElementBean;
import com.mimerex.jieyou.model.event.AddElementEvent;
import com.mimerex.jieyou.model.event.CloseBuildEvent;
import com.mimerex.jieyou.model.event.RecordSelectedTabEvent;
import com.mimerex.jieyou.model.event.RefreshAllPhotoAdapterEvent;
import com.mimerex.jieyou.model.event.SelectPhotoEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.media.adapter.PreviewAdapter;
import com.mimerex.jieyou.ui.main.media.adapter.PreviewPhotoAdapter;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.ui.main.media.model.PhotoBean;
import com.mimerex.jieyou.ui.main.media.model.PreviewData;
import com.mimerex.jieyou.ui.main.media.model.VideoBean;
import com.mimerex.jieyou.ui.main.media.utils.MediaUtils;
import com.mimerex.jieyou.ui.main.publish.activity.PublishSupplyAndDemandActivity;
import com.mimerex.jieyou.utils.AnimationUtils;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.BitmapUtils;
import com.mimerex.jieyou.utils.FileType;
import com.mimerex.jieyou.utils.FileUtils;
import com.mimerex.jieyou.utils.Md5Util;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.UIHelper;
import com.mimerex.jieyou.utils.VideoUtil;
import com.mimerex.jieyou.utils.handler.BackHandleInterface;
import com.mimerex.jieyou.utils.handler.ManageExecutor;
import com.mimerex.jieyou.weiget.BaseDragItemTouchHelper;
import com.mimerex.jieyou.weiget.DragItemTouchHelper;
import com.mimerex.jieyou.weiget.NoScrollViewPager;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.listener.PreviewListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 预览activity
 */
public class PreviewActivity extends BaseActivity implements PreviewListener, BackHandleInterface {
    /**
     * Root views of the title bar, the bottom panel and the strip are shown or hidden and resized
     * as the selection count changes between zero and non-zero.
     */
    private FrameLayout mFlRoot;
    private FrameLayout mFlLeftBack;
    private FrameLayout mFlSelectedRoot;
    private FrameLayout mFlSelected;
    private LinearLayout mLlTitleRoot;
    private FrameLayout mFlCompleteRoot;
    private FrameLayout mFlComplete;//完成按钮状态
    private LinearLayout mLlShowRoot;
    private ImageView mIvLeftBack;
    private ImageView mIvUnSelected;//未选中的标志
    private TextView mTvSelectTime;//选中次序
    private RecyclerView mRvSelected;
    private NoScrollViewPager mViewPager;
    private TextView mTvCompleteTimes;
    private TextView mTvEdit;
    private TextView mTvCanNotChooseVideo;//不可裁剪的提示

    /**
     * Pager index to open on, read from the "startPosition" extra; in mode 0X01 it also indexes
     * selectData when the strip highlight is first set.
     */
    private int startPosition;
    /**
     * Offset added to strip positions when a drag reorders the shared element list in onItemMoved.
     */
    private int selectedCount;//已选择数量,编辑下以避免赋值出错
    /**
     * Offset from a path's index in the shared path list to its element's index in the shared
     * element list; used when removing or updating an element.
     */
    private int rollBackSize;//回滚数量
    /**
     * Pager page currently on screen; every add, remove and edit action reads photoChildPathList
     * at this index.
     */
    private int currentSelectedPosition;

    private PreviewAdapter previewAdapter;
    private PreviewPhotoAdapter previewPhotoAdapter;
    /**
     * Backs the bottom strip; entries carry an isAdded flag, so in mode 0X01 an unpicked item
     * stays in the list with the flag cleared instead of being removed.
     */
    private List<PreviewData> selectData = new ArrayList<>();//选中的数据
    /**
     * Backs the pager adapter; filled from photoChildPathList in initData after the adapter is
     * already bound to it.
     */
    private List<MediaBean> previewData = new ArrayList<>();//传输来的数据
    private DragItemTouchHelper dragItemTouchHelper;
    private ItemTouchHelper itemTouchHelper;
    private String blogId;
    /**
     * Runs compression jobs for new elements and stores the step code (1 next, -1 back, 2 add
     * current then next, 0 none) that onFinish acts on once all jobs end.
     */
    private ManageExecutor<ElementBean> manageExecutor;//元素线程管理类
    /**
     * Mode from the "from" extra; 0X01 marks and unmarks existing strip entries, any other value
     * appends to and removes from the strip.
     */
    private int from;
    /**
     * Chooses how finishing hands over the elements: 1 posts a plain AddElementEvent, 2 posts one
     * with take mode 4, any other value opens the publish screen.
     */
    private int isEditData;
    /**
     * Fragment that gets the first chance to handle a back press; set through onSelectedFragment.
     */
    private BaseFragment backHandleFragment;
    private boolean isTextOpen;//文本是否在打开状态

    public static final int PREVIEW = 0X01;//预览文档
    public final static int EDIT = 0X02;//编辑
    /**
     * Pages shown in the pager, from the "photoChildPathList" extra or, without it, every local
     * media item held in AppVariablesData.
     */
    private List<MediaBean> photoChildPathList;//预览的数据

    /**
     * The call order matters: views must be found before initView builds the adapters, and
     * initData must create manageExecutor before initListener registers its callbacks on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview);
        findView();
        initView();
        initData();
        initListener();
        loadData();
    }

    /**
     * A back press also ends in backAction when the fragment declines it and no fragment back
     * stack is left; with a back stack, only the top entry is popped.
     */
    @Override
    public void onBackPressed() {
        //注意：BaseFragment中的onBackPressed如果返回false的时候，将回到activity的onBackPressed中
        boolean result = backHandleFragment != null && backHandleFragment.onBackPressed();
        if (!result) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                backAction();
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
            return;
        }
    }

    /**
     * The complete click disables this label so a second tap cannot start goNextAction twice;
     * coming back to the screen turns it on again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mTvCompleteTimes != null) {
            mTvCompleteTimes.setEnabled(true);
        }

    }

    private void loadData() {
    }

    /**
     * Sizes are set through UIHelper; 120 is the bottom panel height with the strip shown and 45
     * its height without it, the same pair the selection handlers switch between.
     */
    private void findView() {
        mLlTitleRoot = findViewById(R.id.ll_title_root);
        mFlLeftBack = findViewById(R.id.fl_left_back);
        mIvLeftBack = findViewById(R.id.iv_left_back);
        mFlSelectedRoot = findViewById(R.id.fl_selected_root);
        mIvUnSelected = findViewById(R.id.iv_un_selected);
        mTvSelectTime = findViewById(R.id.tv_select_time);
        mLlShowRoot = findViewById(R.id.ll_show_root);
        mFlSelected = findViewById(R.id.fl_selected);
        mRvSelected = findViewById(R.id.rv_selected);
        mFlCompleteRoot = findViewById(R.id.fl_complete_root);
        mFlComplete = findViewById(R.id.fl_complete);
        mFlRoot = findViewById(R.id.fl_root);
        mTvCompleteTimes = findViewById(R.id.tv_complete_times);
        mViewPager = findViewById(R.id.view_pager);
        mTvEdit = findViewById(R.id.tv_edit);
        mTvCanNotChooseVideo = findViewById(R.id.tv_can_not_choose_video);

        UIHelper.getLayoutManger(mLlShowRoot).setHeight(120);
        UIHelper.getLayoutManger(mFlSelected).setHeight(75);
        UIHelper.getLayoutManger(mFlCompleteRoot).setHeight(45);
        UIHelper.getLayoutManger(mIvLeftBack).setWidthAndHeight(9, 16);
        UIHelper.getLayoutManger(mTvCompleteTimes).setWidthAndHeight(60, 25).setRightMargin(15);
    }

    /**
     * Binds the pager to previewData and the strip to selectData while both lists are still empty;
     * initData fills them later.
     */
    private void initView() {
        previewAdapter = new PreviewAdapter(mContext, getSupportFragmentManager());
        previewAdapter.setData(previewData);
        mViewPager.setAdapter(previewAdapter);
        mViewPager.setScroll(true);//可以滑动

        //设置底部布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRvSelected.setLayoutManager(linearLayoutManager);
        previewPhotoAdapter = new PreviewPhotoAdapter(mContext);
        previewPhotoAdapter.setData(selectData);
        mRvSelected.setAdapter(previewPhotoAdapter);
        //可拖动效果
        dragItemTouchHelper = new DragItemTouchHelper(previewPhotoAdapter);
        dragItemTouchHelper.setSelectScale(1);
        dragItemTouchHelper.setDragFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);//仅仅开放左右拖动的权限
        itemTouchHelper = new ItemTouchHelper(dragItemTouchHelper);
        itemTouchHelper.attachToRecyclerView(mRvSelected);

        //初始化
        if (AppVariablesData.getSelectBean().size() > 0) {
            mTvCompleteTimes.setText(String.format(getString(R.string.complete_times), String.valueOf(AppVariablesData.getSelectBean().size())));
        } else {
            mTvCompleteTimes.setText(getString(R.string.complete));
        }

        // The thumbnail strip is shown only when something is already selected.
        if (AppVariablesData.getSelectBean().size() == 0) {
            mFlSelected.setVisibility(View.GONE);
            UIHelper.getLayoutManger(mLlShowRoot).setHeight(45);
        } else {
            mFlSelected.setVisibility(View.VISIBLE);
            UIHelper.getLayoutManger(mLlShowRoot).setHeight(120);
        }
    }

    /**
     * Reads the launch extras, fills the pager, seeds the strip with one entry marked as added for
     * each path already in the shared list, and sets the first highlight and selection badge.
     */
    private void initData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            blogId = getIntent().getExtras().getString("filmId");
            startPosition = getIntent().getExtras().getInt("startPosition");
            from = getIntent().getExtras().getInt("from");
            isEditData = getIntent().getExtras().getInt("isEditData", 0);
            selectedCount = getIntent().getExtras().getInt("selectedCount", 0);
            rollBackSize = getIntent().getExtras().getInt("rollBackSize", 0);
            photoChildPathList = (List<MediaBean>) getIntent().getExtras().getSerializable("photoChildPathList");
        }
        if (photoChildPathList == null) {
            photoChildPathList = AppVariablesData.getAllLocalMediaBean();
        }
        if (photoChildPathList != null) {
            previewData.clear();
            previewData.addAll(photoChildPathList);
            // The adapter is set again after previewData has been filled so the pager sees the new
            // items before it jumps to startPosition.
            mViewPager.setAdapter(previewAdapter);
            mViewPager.setCurrentItem(startPosition);//滚动到指定位置
        }
        currentSelectedPosition = startPosition;

        manageExecutor = new ManageExecutor<>();
        //处理初始数据
        for (String data : AppVariablesData.getSelectBean()) {
            PreviewData previewData = new PreviewData();
            previewData.setOrginalFilePath(data);
            previewData.setIsAdded(true);
            selectData.add(previewData);
        }
        // In mode 0X01 startPosition indexes the strip list, otherwise the page list; an index out
        // of range is caught and leaves the strip with no highlight.
        if (from == 0X01) {
            try {
                previewPhotoAdapter.setCurrentSelectedData(selectData.get(startPosition).getOrginalFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                previewPhotoAdapter.setCurrentSelectedData(photoChildPathList.get(startPosition).getOriginalFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        previewPhotoAdapter.notifyDataSetChanged();
        // setSelectTime reads photoChildPathList at startPosition without a guard, so
        // startPosition must be a valid page index.
        setSelectTime(startPosition);//检测当前的元素是否已经加入到选中的队列中去
    }

    private void initListener() {
        //返回
        mFlLeftBack.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                backAction();
            }
        });
        //屏蔽点击事情到下一级
        mLlTitleRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //屏蔽点击事件到下一级
        mLlShowRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //选择照片
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the current index, the selection badge and the strip highlight in step with
            // the page; the strip is scrolled to the page's index in the shared path list, if it
            // is there.
            @Override
            public void onPageSelected(int position) {
                currentSelectedPosition = position;
                setSelectTime(position);
                //选中底部的图片
                String currentSelectedVal = photoChildPathList.get(position).getOriginalFilePath();
                previewPhotoAdapter.setCurrentSelectedData(currentSelectedVal);
                previewPhotoAdapter.notifyDataSetChanged();

                //设置到中间位置
                for (int i = 0; i < AppVariablesData.getSelectBean().size(); i++) {
                    if (AppVariablesData.getSelectBean().get(i).equals(currentSelectedVal)) {
                        mRvSelected.smoothScrollToPosition(i);
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //添加选中图片
        mIvUnSelected.setOnClickListener(new onFastDisableClickListener() {
            // The current page is added only while fewer than 9 elements are in the shared element
            // list, whether it is a photo or a video.
            @Override
            protected void onUserClick(View v) {
                //加入本地选中的队列
                MediaBean mediaBean = photoChildPathList.get(currentSelectedPosition);
                //视频
                if (mediaBean instanceof VideoBean) {
                    //加入全局选中队列
                    if (AppVariablesData.getSelectedElement().size() >= 9) {
                        showCustomDialog(mContext.getString(R.string.can_not_add_element_more), "iknow").setOnIKnowClickListener(new CustomDialog.OnCustomClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        return;
                    }
                } else {
                    //加入全局选中队列
                    if (AppVariablesData.getSelectedElement().size() >= 9) {
                        showCustomDialog(mContext.getString(R.string.can_not_add_element_more), "iknow").setOnIKnowClickListener(new CustomDialog.OnCustomClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        return;
                    }
                }
                if (!mFlSelected.isShown()) {
                    mFlSelected.setVisibility(View.VISIBLE);
                    UIHelper.getLayoutManger(mLlShowRoot).setHeight(120);
                }
                // The path is appended to the shared list first; in mode 0X01 the matching strip
                // entry is flagged and its index is sent in the event, otherwise a new entry is
                // appended and -1 is sent.
                AppVariablesData.getSelectBean().add(mediaBean.getOriginalFilePath());
                int removePosition = -1;
                //同步底部选中列表
                if (from == 0X01) {
                    for (int i = 0; i < selectData.size(); i++) {
                        if (selectData.get(i).getOrginalFilePath().equals(mediaBean.getOriginalFilePath())) {
                            selectData.get(i).setIsAdded(true);
                            removePosition = i;
                            break;
                        }
                    }
                } else {
                    PreviewData Data = new PreviewData();
                    Data.setOrginalFilePath(mediaBean.getOriginalFilePath());
                    Data.setIsAdded(true);
                    selectData.add(Data);
                }

                // Building the element also starts its background compression job; the element is
                // added at once, and its state is updated when the job ends.
                ElementBean elementBean = getElementBean(mediaBean);
                elementBean.setTxt(mediaBean.getText());
                elementBean.setMainContent(mediaBean.getMainContent());
                if (AppVariablesData.getSelectedElement().size() < 9) {
                    AppVariablesData.getSelectedElement().add(elementBean);
                }

                //更新下数据
                mIvUnSelected.setVisibility(View.INVISIBLE);
                mTvSelectTime.setVisibility(View.VISIBLE);
                setSelectTime(currentSelectedPosition);
                if (AppVariablesData.getSelectBean().size() > 0) {
                    mTvCompleteTimes.setText(String.format(getString(R.string.complete_times), String.valueOf(AppVariablesData.getSelectBean().size())));
                } else {
                    mTvCompleteTimes.setText(getString(R.string.complete));
                }

                //预览列表同步下
                EventBus.getDefault().post(new RefreshAllPhotoAdapterEvent(-1));
                //通知预览列表选中状态
                SelectPhotoEvent photoEvent = new SelectPhotoEvent();//更新预览列表状态
                // Type 1 tells the listening screen that the media bean was added.
                photoEvent.setType(1);
                photoEvent.setMediaBean(mediaBean);
                photoEvent.setRemovePosition(removePosition);
                EventBus.getDefault().post(photoEvent);
                previewPhotoAdapter.notifyDataSetChanged();
                // Scrolls the strip toward its end, where the new item was appended.
                mRvSelected.smoothScrollToPosition(AppVariablesData.getSelectBean().size() + 1);
            }
        });

        //移除选中图片
        mTvSelectTime.setOnClickListener(new View.OnClickListener() {
            // Example: with rollBackSize 2 and shared paths [A, B, C], removing page B finds index
            // 1, drops B from the path list and the element at 3 from the element list, then posts
            // a type 2 event with index 1.
            @Override
            public void onClick(View v) {
                //全局变量中移除选中状态
                int removePosition = -1;
                for (int i = 0; i < AppVariablesData.getSelectBean().size(); i++) {
                    if (AppVariablesData.getSelectBean().get(i).equals(photoChildPathList.get(currentSelectedPosition).getOriginalFilePath())) {
                        removePosition = i;
                        break;
                    }
                }

                if (removePosition != -1) {
                    //移除选中列表
                    AppVariablesData.getSelectBean().remove(removePosition);
                    //移除元素
                    AppVariablesData.getSelectedElement().remove(rollBackSize + removePosition);

                    //预览列表移除选中的图片
                    SelectPhotoEvent photoEvent = new SelectPhotoEvent();//更新预览列表状态
                    photoEvent.setType(2);
                    photoEvent.setRemovePosition(removePosition);
                    EventBus.getDefault().post(photoEvent);

                    //从预览列表移除
                    if (from == 0X01) {
                        for (int i = 0; i < selectData.size(); i++) {
                            if (selectData.get(i).getOrginalFilePath().equals(photoChildPathList.get(currentSelectedPosition).getOriginalFilePath())) {
                                selectData.get(i).setIsAdded(false);
                                break;
                            }
                        }
                    } else {
                        // Outside mode 0X01 the strip list is assumed to share the order of the
                        // shared path list, so the same index is removed from both.
                        selectData.remove(removePosition);
                    }
                }

                //选中按钮同步
                mIvUnSelected.setVisibility(View.VISIBLE);
                mTvSelectTime.setVisibility(View.INVISIBLE);
                EventBus.getDefault().post(new RefreshAllPhotoAdapterEvent(-1));

                // 更新底部列表
                if (AppVariablesData.getSelectBean().size() > 0) {
                    mTvCompleteTimes.setText(String.format(getString(R.string.complete_times), String.valueOf(AppVariablesData.getSelectBean().size())));
                } else {
                    mTvCompleteTimes.setText(getString(R.string.complete));
                }

                previewPhotoAdapter.notifyDataSetChanged();
                if (AppVariablesData.getSelectBean().size() == 0) {
                    mFlSelected.setVisibility(View.GONE);
                    UIHelper.getLayoutManger(mLlShowRoot).setHeight(45);
                } else {
                    mFlSelected.setVisibility(View.VISIBLE);
                    UIHelper.getLayoutManger(mLlShowRoot).setHeight(120);
                }
            }
        });
        //点击选中
        previewPhotoAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            // Jumps the pager to the page whose path matches the tapped strip item without
            // animation; that page change then runs onPageSelected, which sets the highlight
            // again. If no page matches, the pager stays put.
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder vh, View view, int position) {
                //点击底部选中项
                String currentSelectedVal = selectData.get(position).getOrginalFilePath();
                previewPhotoAdapter.setCurrentSelectedData(currentSelectedVal);
                previewPhotoAdapter.notifyDataSetChanged();
                //跳转到指定的页面
                for (int i = 0; i < photoChildPathList.size(); i++) {
                    if (photoChildPathList.get(i).getOriginalFilePath().equals(currentSelectedVal)) {
                        mViewPager.setCurrentItem(i, false);

                        break;
                    }
                }

            }
        });
        //每次添加一个就移动到一个里面去
        previewPhotoAdapter.setScrollToPositionListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder vh, View view, int position) {
                mRvSelected.smoothScrollToPosition(position);
            }
        });
        previewPhotoAdapter.setOnItemMovedChangeListener(new BaseDragItemTouchHelper.OnItemMovedChangeListener() {
            private PreviewPhotoAdapter.PreviewPhotoViewHolder dragHolder;

            @Override
            public void onItemMove(int fromPosition, int toPosition) {

            }

            // Example: with selectedCount 3, dragging strip item 0 to 2 moves the element at 3 to
            // index 5, and the path at 0 to index 2.
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                AppVariablesData.getSelectedElement().add(toPosition + selectedCount, AppVariablesData.getSelectedElement().remove(fromPosition + selectedCount));
                // The global path list follows the same order, so its indexes stay in step with
                // the bottom list and the element list.
                AppVariablesData.getSelectBean().add(toPosition, AppVariablesData.getSelectBean().remove(fromPosition));
            }

            // dragHolder is set here and read in onDragEnd and onTouchEnd, so those callbacks rely
            // on a drag having started first.
            @Override
            public void onDragStart(RecyclerView.ViewHolder vh) {
                dragHolder = (PreviewPhotoAdapter.PreviewPhotoViewHolder) vh;
                dragHolder.itemView.setScaleX(1.1f);
                dragHolder.itemView.setScaleY(1.1f);
            }

            @Override
            public void onDragEnd(int fromPosition, int toPosition) {
                dragHolder.itemView.setScaleX(1.0f);
                dragHolder.itemView.setScaleY(1.0f);
                // Reordering changes each pick's order number, so the badge for the current page
                // is worked out again.
                setSelectTime(currentSelectedPosition);
                EventBus.getDefault().post(new RefreshAllPhotoAdapterEvent(-1));
            }

            @Override
            public void onTouchEnd(int fromPosition, int toPosition) {
                dragHolder.itemView.setScaleX(1.0f);
                dragHolder.itemView.setScaleY(1.0f);
            }
        });
        //完成
        mFlComplete.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                //防止二次点击,导致逻辑问题发生
                if (mTvCompleteTimes.isEnabled()) {
                    mTvCompleteTimes.setEnabled(false);
                    goNextAction();
                }
            }
        });
        //元素线程管理类
        manageExecutor.setExecutorWorkerCallableListener(new ManageExecutor.ManageExecutorListener<ElementBean>() {
            @Override
            public void runnerWokeListener(ElementBean elementBean, int position) {
                AppLog.i(TAG, "runnerWokeListener: =正在压缩" + position);
            }

            // compressElement marks a photo as "1" while its job runs; success sets "0" and
            // failure "-1".
            @Override
            public void onWorkerSuccess(String message, ElementBean elementBean, int position) {
                elementBean.setState("0");
                AppLog.i(TAG, "onWorkerSuccess: =异步压缩成功 position:" + position + "  message" + message);
            }

            @Override
            public void onWorkerError(String t, ElementBean elementBean, int position) {
                AppLog.i(TAG + "_BJX", "onWorkerSuccess: =异步压缩失败 position:" + position + "  message" + t);
                elementBean.setState("-1");
            }

            // Runs the step that was put off while jobs were pending: 1 calls goNextAction again,
            // -1 calls backAction again, 2 shows the current page as picked and then hands off the
            // elements the same way goNextAction does.
            @Override
            public void onFinish() {
                //下一步
                if (manageExecutor.getStepAction() == 1) {
                    goNextAction();
                } else if (manageExecutor.getStepAction() == -1) {
                    backAction();
                } else if (manageExecutor.getStepAction() == 2) {

                    //选中按钮同步
                    mIvUnSelected.setVisibility(View.INVISIBLE);
                    mTvSelectTime.setVisibility(View.VISIBLE);
                    setSelectTime(currentSelectedPosition);
                    // 更新底部列表
                    if (AppVariablesData.getSelectBean().size() > 0) {
                        mTvCompleteTimes.setText(String.format(getString(R.string.complete_times), String.valueOf(AppVariablesData.getSelectBean().size())));
                    } else {
                        mTvCompleteTimes.setText(getString(R.string.complete));
                    }

                    previewPhotoAdapter.notifyDataSetChanged();
                    if (isEditData == 1) {
                        AddElementEvent addElementEvent = new AddElementEvent();
                        EventBus.getDefault().post(addElementEvent);
                    } else if (isEditData == 2) {
                        AddElementEvent addElementEvent = new AddElementEvent();
                        addElementEvent.setTakeMode(4);
                        EventBus.getDefault().post(addElementEvent);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("takeMode", 4);
                        bundle.putString("filmId", blogId);
                        gotoActivity(PublishSupplyAndDemandActivity.class, bundle);
                        mContext.overridePendingTransition(R.anim.in_bottom_up, R.anim.out_up_bottom);
                    }

                    EventBus.getDefault().post(new RecordSelectedTabEvent());
                    EventBus.getDefault().post(new CloseBuildEvent());
                }
            }
        });
        //编辑图片
        mTvEdit.setOnClickListener(new onFastDisableClickListener() {
            // Pages shorter than 3000 by MediaUtils.getMediaLength, the unit the element code
            // divides by 1000 to get seconds, are refused with a toast; otherwise the page goes to
            // CropVideoActivity with the same film id and edit mode.
            @Override
            protected void onUserClick(View v) {
                MediaBean mediaBean = photoChildPathList.get(currentSelectedPosition);
                long videoMediaLength = MediaUtils.getMediaLength(mediaBean.getOriginalFilePath());
                if (videoMediaLength < 3000L) {
                    ToastAlone.showToast(mContext, getString(R.string.choose_video_limit_length));
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("mediaBean", mediaBean);
                bundle.putString("filmId", blogId);
                bundle.putInt("isEditData", isEditData);
                gotoActivity(CropVideoActivity.class, bundle);
            }
        });
    }

    /**
     * With jobs still pending, the exit is put off until onFinish calls this again. Otherwise the
     * shared path list is rebuilt from the strip entries still marked as added, in strip order,
     * before the screen closes.
     */
    private void backAction() {
        if (manageExecutor.getRunnableSize() > 0 && !manageExecutor.isFinish()) {
            manageExecutor.setStepAction(-1);
        } else {
            manageExecutor.setStepAction(0);
            if (manageExecutor != null) {
                manageExecutor.setStepAction(0);
            }
            AppVariablesData.getSelectBean().clear();
            //恢复点击数据
            if (selectData != null && selectData.size() > 0) {
                for (int i = 0; i < selectData.size(); i++) {
                    if (selectData.get(i).isAdded()) {
                        AppVariablesData.getSelectBean().add(selectData.get(i).getOrginalFilePath());
                    }
                }
                EventBus.getDefault().post(new RefreshAllPhotoAdapterEvent(-1));

            }
            finish();
        }
    }

    /**
     * 转到下一步
     */
    private void goNextAction() {
        // With jobs still pending the step is stored as 1 and onFinish calls this again. With
        // picks made, the elements are handed off by isEditData and the build screens are closed
        // through CloseBuildEvent, which onMessageEvent also handles by clearing the path list and
        // finishing.
        if (manageExecutor.getRunnableSize() > 0 && !manageExecutor.isFinish()) {
            manageExecutor.setStepAction(1);
        } else {
            manageExecutor.setStepAction(0);
            //发布界面选择的素材转化为本地数据
            MediaBean mediaBean = photoChildPathList.get(currentSelectedPosition);
            if (AppVariablesData.getSelectBean().size() > 0) {
                if (isEditData == 1) {
                    AddElementEvent addElementEvent = new AddElementEvent();
                    EventBus.getDefault().post(addElementEvent);
                } else if (isEditData == 2) {
                    AddElementEvent addElementEvent = new AddElementEvent();
                    addElementEvent.setTakeMode(4);
                    EventBus.getDefault().post(addElementEvent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("takeMode", 4);
                    bundle.putString("filmId", blogId);
                    gotoActivity(PublishSupplyAndDemandActivity.class, bundle);
                    mContext.overridePendingTransition(R.anim.in_bottom_up, R.anim.out_up_bottom);
                }
                EventBus.getDefault().post(new RecordSelectedTabEvent());
                EventBus.getDefault().post(new CloseBuildEvent());
            } else {
                // With nothing picked, the current page becomes the single element; step 2 is
                // stored before the job starts so that onFinish does the hand-off once that job
                // ends.
                manageExecutor.setStepAction(2);
                //执行添加
                ElementBean elementBean = getElementBean(mediaBean);
                elementBean.setTxt(mediaBean.getText());
                elementBean.setMainContent(mediaBean.getMainContent());
                AppVariablesData.getSelectedElement().add(elementBean);
            }
        }
    }

    /**
     * 设置顶部标题栏的显示和隐藏
     * 0.显示
     * 1.隐藏
     * 2.切换显示和隐藏
     * 3.禁止翻页
     * 4.允许翻页
     */
    private void showOrHideTitleBottom(int type) {
        // Codes come from PreviewListener.onClick; 0 to 2 slide the title bar by its own height
        // off the top or back, 3 and 4 lock or unlock pager swiping.
        switch (type) {
            case 0:
                AnimationUtils.showFilters(mLlTitleRoot, -mLlTitleRoot.getHeight());
                break;
            case 1:
                AnimationUtils.hideFilters(mLlTitleRoot, -mLlTitleRoot.getHeight());
                break;
            case 2:
                if (mLlTitleRoot.isShown()) {
                    AnimationUtils.hideFilters(mLlTitleRoot, -mLlTitleRoot.getHeight());
                } else {
                    AnimationUtils.showFilters(mLlTitleRoot, -mLlTitleRoot.getHeight());
                }
                break;
            case 3:
                //禁止滑动
                mViewPager.setScroll(false);
                break;
            case 4:
                //可以滑动
                mViewPager.setScroll(true);
        }

    }


    /**
     * Shows the current page's order number among the strip entries marked as added. Example:
     * strip [A added, B not, C added]; page C gives the added list [A, C] and index 1, so "2" is
     * shown, while page B is not in that list and gets the unselected icon.
     */
    private void setSelectTime(int position) {
        //判断当前position该图片是否在选中队列中
        //获取数据
        MediaBean mediaBean = photoChildPathList.get(position);
        List<PreviewData> lastSelectDate = new ArrayList<>();
        int positionOfLastSelecr = -1;
        for (int i = 0; i < selectData.size(); i++) {
            if (selectData.get(i).isAdded()) {
                lastSelectDate.add(selectData.get(i));
            }
            if (selectData.get(i).getOrginalFilePath().equals(mediaBean.getOriginalFilePath())) {
                positionOfLastSelecr = lastSelectDate.indexOf(selectData.get(i));
            }
        }
        if (positionOfLastSelecr != -1) {
            mIvUnSelected.setVisibility(View.INVISIBLE);
            mTvSelectTime.setVisibility(View.VISIBLE);
            mTvSelectTime.setText(String.valueOf(positionOfLastSelecr + 1));
        } else {
            mIvUnSelected.setVisibility(View.VISIBLE);
            mTvSelectTime.setVisibility(View.INVISIBLE);
        }
        mFlComplete.setVisibility(View.VISIBLE);
        // The count on the complete label always comes from the shared path list, so elements with
        // no paths still give the counted format with 0.
        if (AppVariablesData.getSelectBean().size() > 0) {
            mTvCompleteTimes.setText(String.format(getString(R.string.complete_times), String.valueOf(AppVariablesData.getSelectBean().size())));
        } else {
            mTvCompleteTimes.setText(getString(R.string.complete));
        }
        mTvEdit.setVisibility(View.INVISIBLE);
        if (AppVariablesData.getSelectedElement().size() > 0) {
            mTvCompleteTimes.setText(String.format(getString(R.string.complete_times), String.valueOf(AppVariablesData.getSelectBean().size())));
        }
        mTvCanNotChooseVideo.setVisibility(View.GONE);
        mFlSelectedRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(int statue) {
        showOrHideTitleBottom(statue);
    }

    @Override
    public void changeVolume(int lastVolume) {
    }


    /**
     * 获取元素数据
     *
     * @return ElementBean
     */
    private ElementBean getElementBean(MediaBean mediaBean) {
        // A photo gets its file MD5, a type suffix, a random 32-character id with the hyphens
        // removed, and a crop of 0 to the default photo length, then compressElement is started
        // with type 1. A media bean that is neither photo nor video comes back with no fields set
        // and no job.
        ElementBean elementBean = new ElementBean();
        if (mediaBean instanceof PhotoBean) {
            String md5 = Md5Util.getFileMD5(new File(mediaBean.getOriginalFilePath()));
            String filePathLowerCase = FileType.getImageFileType(mediaBean.getOriginalFilePath());
            elementBean.setUserId(AppConfig.currentUserId);
            elementBean.setType("photo");
            elementBean.setTxt("");
            elementBean.setSuffix(filePathLowerCase);
            elementBean.setMd5(md5);
            elementBean.setOriginalFilePath(mediaBean.getOriginalFilePath());
            elementBean.setEid(UUID.randomUUID().toString().replace("-", ""));
            elementBean.setFileSize(String.valueOf(((PhotoBean) mediaBean).getSize()));
            elementBean.setCropStartTime("0");
            elementBean.setCropEndTime(String.valueOf(AppConfig.instantPhotoCropDefaultLength));
            elementBean.setTimeLength(String.valueOf(AppConfig.instantPhotoCropDefaultLength));
            elementBean.setVolume("0");
            compressElement(elementBean, 1);//异步线程进行转化
        } else if (mediaBean instanceof VideoBean) {
            elementBean.setUserId(AppConfig.currentUserId);
            elementBean.setEid(UUID.randomUUID().toString().replace("-", ""));
            elementBean.setType("video");
            elementBean.setOriginalSound("2");
            elementBean.setPlaySpeed(String.valueOf(1.0f));
            elementBean.setSuffix("mp4");
            elementBean.setFileSize(String.valueOf(((VideoBean) mediaBean).getSize()));
            elementBean.setMd5("");
            elementBean.setEwidth(String.valueOf(((VideoBean) mediaBean).getWidth()));
            elementBean.setEheight(String.valueOf(((VideoBean) mediaBean).getHeight()));
            elementBean.setOriginalFilePath(mediaBean.getOriginalFilePath());
            // A volume of -1 is stored as 0.
            elementBean.setVolume(String.valueOf(mediaBean.getVolume() == -1 ? 0 : mediaBean.getVolume()));
            List<AdjustParam> adjustParams = new ArrayList<>();
            AdjustParam adjustParam = new AdjustParam();
            adjustParams.add(adjustParam);
            elementBean.setAdjust(adjustParams);
            String length = ((VideoBean) mediaBean).getMediaLength();
            // A missing length is measured from the file; 0 ms if that fails too.
            if (TextUtils.isEmpty(length)) {
                length = String.valueOf(MediaUtils.getMediaLength(mediaBean.getOriginalFilePath()));
            }
            // The length in milliseconds becomes seconds, e.g. "45500" becomes "45.5". If the
            // default crop length were 15, that clip would get a crop of 0 to 15, while a 9000 one
            // would get 0 to 9.0. A non-numeric length string makes parseLong throw.
            elementBean.setTimeLength(String.valueOf(Long.parseLong(length) / 1000.0f));
            if (Long.parseLong(length) > AppConfig.instantVideoCropDefaultLength * 1000.0f) {
                elementBean.setCropStartTime(String.valueOf(0));
                elementBean.setCropEndTime(String.valueOf(AppConfig.instantVideoCropDefaultLength));
            } else {
                elementBean.setCropStartTime(String.valueOf(0));
                elementBean.setCropEndTime(elementBean.getTimeLength());
            }
            compressVideoElement(elementBean);
        }
        return elementBean;
    }

    /**
     * Grabs the frame at time 0, takes its width and height over the values from the video bean,
     * and saves it as the small image. The job's result depends only on whether a file exists at
     * that path afterward.
     */
    private void compressVideoElement(final ElementBean elementBean) {
        //进行压缩操作
        manageExecutor.runWorker(elementBean, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                //临时获取下文件
                String localSaveFilePath = PathMangerUtils.getLocalSaveFilePathSmall(elementBean, blogId);
                Bitmap bitmap = VideoUtil.getVideoFrame(0, elementBean.getOriginalFilePath());
                if (null == bitmap || bitmap.getWidth() <= 0) {
                    BitmapUtils.bitmapRecycle(bitmap);
                    elementBean.setState("-1");
                } else {
                    elementBean.setEwidth(String.valueOf(bitmap.getWidth()));
                    elementBean.setEheight(String.valueOf(bitmap.getHeight()));
                    //压缩数据保存
                    BitmapUtils.wrightBitmapToFile(bitmap, localSaveFilePath, 100);
                    BitmapUtils.bitmapRecycle(bitmap);
                }
                if (FileUtils.haveFile(localSaveFilePath)) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * @param compressType 0:不做处理 1:压缩并生成缩略图  2:只压缩 3:只生成缩略图
     */
    private void compressElement(final ElementBean elementBean, final int compressType) {
        // Sets state "1" before the job is queued; the executor's success and error callbacks
        // later replace it.
        elementBean.setState("1");
        //进行压缩操作
        manageExecutor.runWorker(elementBean, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String localSavePath = elementBean.getOriginalFilePath();
                int maxWidth = 3840;
                // This read sits outside the try below, so any exception it throws leaves call()
                // without the false result.
                BitmapModel bitmapModel = BitmapUtils.readBitmapModel(localSavePath, maxWidth);//读取指定大小图片,不流处理

                String largeFilePath = PathMangerUtils.getLocalSaveFilePath(elementBean, blogId);
                String smallFilePath = PathMangerUtils.getLocalSaveFilePathSmall(elementBean, blogId);
                String fileSuffix = elementBean.getSuffix();
                //进行压缩处理
                try {
                    // Type 1 writes both a compressed full image and a 360 thumbnail; types 2 and
                    // 3 write only one of them, so true then needs the other file to exist
                    // already.
                    switch (compressType) {
                        case 1:
                            //压缩数据保存
                            BitmapUtils.processCompressPhoto(bitmapModel.bitmap, largeFilePath, fileSuffix);
                            //缩略图保存
                            BitmapUtils.processSaveResizePhoto(localSavePath, smallFilePath, 360, fileSuffix);
                            break;
                        case 2:
                            //压缩数据保存
                            BitmapUtils.processCompressPhoto(bitmapModel.bitmap, largeFilePath, fileSuffix);
                            break;
                        case 3:
                            //缩略图保存
                            BitmapUtils.processSaveResizePhoto(localSavePath, smallFilePath, 360, fileSuffix);
                            break;
                    }

                    //更新宽高
                    elementBean.setEwidth(bitmapModel.mediaWidth);
                    elementBean.setEheight(bitmapModel.mediaHeight);
                    BitmapUtils.bitmapRecycle(bitmapModel.bitmap);
                    // Success needs both files and a width and height that parse as positive; zero
                    // sizes throw, the catch turns that into false, and the stored file size is
                    // the compressed file's.
                    if (FileUtils.haveFile(largeFilePath) && FileUtils.haveFile(smallFilePath)) {
                        if (Integer.parseInt(elementBean.getEwidth()) <= 0 || Integer.parseInt(elementBean.getEheight()) <= 0) {
                            throw new RuntimeException("选的素材无法获取到宽高");
                        } else {
                            AppLog.i(TAG, "不更新素材数据: =");
                            elementBean.setEwidth(bitmapModel.mediaWidth);
                            elementBean.setEheight(bitmapModel.mediaHeight);
                            elementBean.setFileSize(FileUtils.getFileSizeB(largeFilePath));
                        }
                        return true;
                    } else {
                        //如果不做任何压缩处理,只生成缩略图也返回是true
                        return compressType == 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * Pager index kept by onPageSelected.
     */
    public int getCurrentPosition() {
        return currentSelectedPosition;
    }

    /**
     * A media bean whose path is already picked only has its text and main content copied onto its
     * element at rollBackSize + index. Otherwise it is added the same way as the add button.
     */
    @Override
    public void onAddMedia(MediaBean mediaBean) {
        int index = AppVariablesData.getSelectBean().indexOf(mediaBean.getOriginalFilePath());
        if (index != -1) {
            //已选中则只更新文本
            AppVariablesData.getSelectedElement().get(rollBackSize + index).setTxt(mediaBean.getText());
            AppVariablesData.getSelectedElement().get(rollBackSize + index).setMainContent(mediaBean.getMainContent());
        } else {
            if (AppVariablesData.getSelectedElement().size() >= 9) {
                showCustomDialog(mContext.getString(R.string.can_not_add_element_more), "iknow").setOnIKnowClickListener(new CustomDialog.OnCustomClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                });
                return;
            }
            AppVariablesData.getSelectBean().add(mediaBean.getOriginalFilePath());
            int removePosition = -1;
            //同步底部选中列表
            if (from == 0X01) {
                for (int i = 0; i < selectData.size(); i++) {
                    if (selectData.get(i).getOrginalFilePath().equals(mediaBean.getOriginalFilePath())) {
                        selectData.get(i).setIsAdded(true);
                        removePosition = i;
                        break;
                    }
                }
            } else {
                PreviewData Data = new PreviewData();
                Data.setOrginalFilePath(mediaBean.getOriginalFilePath());
                Data.setIsAdded(true);
                selectData.add(Data);
            }

            ElementBean elementBean = getElementBean(mediaBean);
            elementBean.setTxt(mediaBean.getText());
            elementBean.setMainContent(mediaBean.getMainContent());
            // A video's crop end is capped at 30 s past its start, e.g. start 0 and length 45.5
            // end at "30.0", and length 12.0 ends at "12.0". A photo's length and crop from
            // getElementBean are replaced by a fixed 0 to 30.0.
            if (elementBean.getType().equals("video")) {
                //裁剪结束时间最多为开始时间后30秒
                float cropEndTime = Float.parseFloat(elementBean.getCropStartTime()) + 30.0f;
                if (!TextUtils.isEmpty(elementBean.getTimeLength())) {
                    if (cropEndTime > Float.parseFloat(elementBean.getTimeLength())) {
                        elementBean.setCropEndTime(elementBean.getTimeLength());
                    } else {
                        elementBean.setCropEndTime(String.valueOf(cropEndTime));
                    }
                }
            } else {
                elementBean.setTimeLength(String.valueOf(30.0f));
                elementBean.setCropStartTime("0");
                elementBean.setCropEndTime(String.valueOf(30.0f));
            }
            AppVariablesData.getSelectedElement().add(elementBean);

            //更新下数据
            mIvUnSelected.setVisibility(View.INVISIBLE);
            mTvSelectTime.setVisibility(View.VISIBLE);
            setSelectTime(currentSelectedPosition);
            if (AppVariablesData.getSelectBean().size() > 0) {
                mTvCompleteTimes.setText(String.format(getString(R.string.complete_times), String.valueOf(AppVariablesData.getSelectBean().size())));
            } else {
                mTvCompleteTimes.setText(getString(R.string.complete));
            }

            EventBus.getDefault().post(new RefreshAllPhotoAdapterEvent(-1));
            SelectPhotoEvent photoEvent = new SelectPhotoEvent();
            photoEvent.setType(1);
            photoEvent.setMediaBean(mediaBean);
            photoEvent.setRemovePosition(removePosition);
            EventBus.getDefault().post(photoEvent);
            previewPhotoAdapter.notifyDataSetChanged();
            mRvSelected.smoothScrollToPosition(AppVariablesData.getSelectBean().size() + 1);
        }
    }

    @Override
    public void onChangeMainContent(MediaBean mediaBean) {
        int index = AppVariablesData.getSelectBean().indexOf(mediaBean.getOriginalFilePath());
        if (index != -1) {
            try {
                AppVariablesData.getSelectedElement().get(rollBackSize + index).setMainContent(mediaBean.getMainContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSelectedFragment(BaseFragment backHandleFragment) {
        this.backHandleFragment = backHandleFragment;
    }

    /**
     * Runs on the main thread; clears the shared path list and closes without the strip-based
     * rebuild that backAction does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseBuildEvent event) {
        AppVariablesData.getSelectBean().clear();
        finish();
    }
}
