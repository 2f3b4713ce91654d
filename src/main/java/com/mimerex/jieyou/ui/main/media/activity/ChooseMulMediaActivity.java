/*
 * Lets the user pick local photos and videos and turns each pick into an ElementBean, with crop
 * range, size and text, in the shared AppVariablesData selected-element list. Picks made on this
 * screen are also kept in selectedPhotoBean, in the order they were picked. In edit mode 1, the
 * elements present on entry are copied to rollBackElement, and back or clear puts them back. The
 * screen exchanges EventBus events with PreviewActivity and other screens: SelectPhotoEvent and
 * RefreshAllPhotoAdapterEvent keep the picks, the complete button and the adapter's media type in
 * step. Finishing posts AddElementEvent or opens the publish screen, then posts
 * RecordSelectedTabEvent and CloseBuildEvent, which the handlers at the end of this class answer.
 */
package com.mimerex.jieyou.ui.main.media.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.config.AppVariablesData;
import com.mimerex.jieyou.model.databean.AdjustParam;
import com.mimerex.jieyou.model.databean.ElementBean;
import com.mimerex.jieyou.model.event.AddElementEvent;
import com.mimerex.jieyou.model.event.CloseBuildEvent;
import com.mimerex.jieyou.model.event.EditElementEvent;
import com.mimerex.jieyou.model.event.RecordSelectedTabEvent;
import com.mimerex.jieyou.model.event.RefreshAllPhotoAdapterEvent;
import com.mimerex.jieyou.model.event.SelectPhotoEvent;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.ui.main.media.model.PhotoBean;
import com.mimerex.jieyou.ui.main.media.model.VideoBean;
import com.mimerex.jieyou.ui.main.media.utils.ElementCompressManager;
import com.mimerex.jieyou.ui.main.media.utils.MediaUtils;
import com.mimerex.jieyou.ui.main.publish.activity.PublishSupplyAndDemandActivity;
import com.mimerex.jieyou.utils.FileType;
import com.mimerex.jieyou.utils.Md5Util;
import com.mimerex.jieyou.utils.SpUtil;
import com.mimerex.jieyou.utils.StringUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择多媒体
 */
public class ChooseMulMediaActivity extends BaseSelectMulMediaActivity {
    /**
     * Read from the "blogId" extra in initData and passed to both compress managers. The preview
     * button sends it as "blogId", while addMaterialListener and goNextAction send it as "filmId".
     */
    private String blogId;
    //已选照片数据
    private List<MediaBean> selectedPhotoBean = new ArrayList<>();
    //点击带入所有已选素材集合
    private List<ElementBean> rollBackElement = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back first collapses the folder list when it is showing, and only a second back runs
     * backAction. Both paths return true, so the system never handles the back key itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mRvMediaFolder.isShown()) {//展开编辑区，关闭区域
                mRvMediaFolder.setVisibility(View.INVISIBLE);
                mIvTitleUpDown.setImageResource(R.mipmap.select_media_down);
                mTvRight.setVisibility(View.INVISIBLE);
                return true;
            }
            backAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The snapshot is taken after super.initData and before any addItem call, so rollBackElement
     * holds only the elements that existed before this screen opened. In modes other than 1 it
     * stays empty.
     */
    @Override
    protected void initData() {
        super.initData();
        if (getIntent() != null && getIntent().getExtras() != null) {
            blogId = getIntent().getExtras().getString("blogId");
        }
        if (isEditData == 1) {
            rollBackElement.clear();
            rollBackElement.addAll(AppVariablesData.getSelectedElement());
        }
    }

    /**
     * The button state comes from the shared select list. For example, 3 entries enable the button
     * and format complete_times with "3"; 0 entries disable it and show the plain complete text.
     */
    @Override
    protected void initView() {
        super.initView();
        //处理完成按钮的可点击/不可点击
        if (AppVariablesData.getSelectBean().size() > 0) {
            mTvCompleteTimes.setEnabled(true);
            mTvCompleteTimes.setText(String.format(getString(R.string.complete_times), String.valueOf(AppVariablesData.getSelectBean().size())));
        } else {
            mTvCompleteTimes.setEnabled(false);
            mTvCompleteTimes.setText(getString(R.string.complete));
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        mLlLeftBack.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                backAction();
            }
        });
        mFlCompleteRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The enabled check keeps a click on the surrounding frame from finishing while
                // nothing is selected.
                if (mTvCompleteTimes.isEnabled()) {
                    goNextAction();
                }
            }
        });

        mTvPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is shown when this session has no picks. Elements restored from
                // rollBackElement do not count here, because only selectedPhotoBean is passed to
                // the preview.
                if (selectedPhotoBean.size() <= 0) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("photoChildPathList", (Serializable) selectedPhotoBean);
                bundle.putString("blogId", blogId);
                bundle.putInt("startPosition", 0);
                bundle.putInt("isEditData", isEditData);
                bundle.putInt("from", 1);
                bundle.putInt("selectedCount", getIntent().getExtras().getInt("selectedCount"));
                // rollBackSize tells the preview how many earlier elements come before this
                // session's picks in the shared selected-element list.
                bundle.putInt("rollBackSize", rollBackElement.size());
                gotoActivity(PreviewActivity.class, bundle);
            }
        });
        mTvClearSelectData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when the selected-element list is non-empty. It refills that list from
                // the snapshot, which is empty outside mode 1, clears both pick lists, disables
                // completion, resets the adapter to media type 0, and posts EditElementEvent.
                if (AppVariablesData.getSelectedElement().size() > 0) {
                    AppVariablesData.getSelectedElement().clear();
                    AppVariablesData.getSelectedElement().addAll(rollBackElement);
                    selectedPhotoBean.clear();
                    AppVariablesData.getSelectBean().clear();
                    mTvCompleteTimes.setEnabled(false);
                    mTvCompleteTimes.setText(getString(R.string.complete));
                    materialLibraryAdapter.setSelectMediaType(0);
                    materialLibraryAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new EditElementEvent());
                }
            }
        });
    }

    /**
     * 已添加素材结构体==> 图片预览（添加文字）
     *
     * @param mediaBean
     * @param isTextOpen
     */
    @Override
    public void addMaterialListener(MediaBean mediaBean, boolean isTextOpen) {
        // Picks the list that becomes the shared all-local-media list for preview. When selections
        // exist and the title reads photo_and_video it uses allMediaData; otherwise it uses data.
        // startPosition is the index of mediaBean in that list, which is -1 when the bean is not
        // in it. The preview is opened with from 2, and blogId goes under the "filmId" key.
        if (AppVariablesData.getSelectedElement().size() > 0) {
            if (mTvToolTitle.getText().toString().equals(getString(R.string.photo_and_video))) {
                AppVariablesData.setAllLocalMediaBean(allMediaData);
            } else {
                AppVariablesData.setAllLocalMediaBean(data);
            }
        } else {//控制预览所有素材
            AppVariablesData.setAllLocalMediaBean(data);
        }
        int startPosition = AppVariablesData.getAllLocalMediaBean().indexOf(mediaBean);
        Bundle bundle = new Bundle();
        bundle.putString("filmId", blogId);
        bundle.putInt("startPosition", startPosition);
        bundle.putInt("isEditData", isEditData);
        bundle.putInt("from", 2);
        bundle.putBoolean("isTextOpen", isTextOpen);
        bundle.putInt("rollBackSize", rollBackElement.size());
        bundle.putInt("selectedCount", getIntent().getExtras().getInt("selectedCount"));
        gotoActivity(PreviewActivity.class, bundle);
    }

    @Override
    public boolean addItem(MediaBean mediaBean) {
        // The element is built first and then appended to both lists, so index n of
        // selectedPhotoBean lines up with index rollBackElement.size() + n of the selected-element
        // list.
        ElementBean elementBean = getElementBean(mediaBean);
        AppVariablesData.getSelectedElement().add(elementBean);
        selectedPhotoBean.add(mediaBean);
        //处理完成按钮的可点击/不可点击
        if (AppVariablesData.getSelectBean().size() > 0) {
            mTvCompleteTimes.setEnabled(true);      //可点
            mTvCompleteTimes.setText(String.format(getString(R.string.complete_times), String.valueOf(selectedPhotoBean.size())));
        } else {
            mTvCompleteTimes.setEnabled(false);     //不可点
            mTvCompleteTimes.setText(getString(R.string.complete));
        }
        //处理选择-清除&素材（只能视频/图片/视频+图片，不判断顺序）
        if (AppVariablesData.getSelectedElement().size() > 0) {
            // The type of the element just added sets the adapter's media type: video sets 2 and
            // photo sets 1. The adapter is refreshed only when the type actually changes.
            if (elementBean.getType().equals("video")) {//选中第一个状态视频
                if (materialLibraryAdapter.getSelectMediaType() == 0) {
                    materialLibraryAdapter.setSelectMediaType(2);
                    materialLibraryAdapter.notifyDataSetChanged();
                } else if (materialLibraryAdapter.getSelectMediaType() == 1) {
                    materialLibraryAdapter.setSelectMediaType(2);
                    materialLibraryAdapter.notifyDataSetChanged();
                }
            } else if (elementBean.getType().equals("photo")) {//选中第一个状态图片
                if (materialLibraryAdapter.getSelectMediaType() == 0) {
                    materialLibraryAdapter.setSelectMediaType(1);
                    materialLibraryAdapter.notifyDataSetChanged();
                } else if (materialLibraryAdapter.getSelectMediaType() == 2) {
                    materialLibraryAdapter.setSelectMediaType(1);
                    materialLibraryAdapter.notifyDataSetChanged();
                }
            }
            mTvClearSelectData.setVisibility(View.VISIBLE);
        } else {
            if (materialLibraryAdapter.getSelectMediaType() != 0) {
                materialLibraryAdapter.setSelectMediaType(0);
                materialLibraryAdapter.notifyDataSetChanged();
            }
            mTvClearSelectData.setVisibility(View.GONE);
        }
        // Always reports success to the caller.
        return true;
    }

    /**
     * The select list and the all-local-media list are always cleared. Mode 0 empties the selected
     * elements. Mode 1 restores the entry snapshot and posts EditElementEvent so listeners reload
     * it. Any other mode, such as 2, leaves the selected elements as they are.
     */
    private void backAction() {
        AppVariablesData.getSelectBean().clear();
        if (isEditData == 0) {//进入空间编辑器==>清空已选择素材数据集合
            AppVariablesData.getSelectedElement().clear();
        } else if (isEditData == 1) {//已有素材编辑模式==>清空已选择素材数据集合，回填原已选素材
            AppVariablesData.getSelectedElement().clear();
            AppVariablesData.getSelectedElement().addAll(rollBackElement);
            EventBus.getDefault().post(new EditElementEvent());
        }
        AppVariablesData.getAllLocalMediaBean().clear();//清空所有素材
        finish();
    }

    /**
     * 完成选择对接发布界面
     */
    private void goNextAction() {
        // A toast stops completion when no element is selected at all, restored ones included.
        if (AppVariablesData.getSelectedElement().size() <= 0) {
            ToastAlone.showToast(mContext, "请添加素材");
            return;
        }
        // Mode 0 opens the publish screen with takeMode 4 and a bottom-up animation. Mode 1 posts
        // a plain AddElementEvent. Mode 2 posts one carrying takeMode 4.
        if (isEditData == 0) {
            Bundle builder = new Bundle();
            builder.putInt("takeMode", 4);
            builder.putString("filmId", blogId);
            gotoActivity(PublishSupplyAndDemandActivity.class, builder);
            mContext.overridePendingTransition(R.anim.in_bottom_up, R.anim.out_up_bottom);
        } else if (isEditData == 1) {
            AddElementEvent addElementEvent = new AddElementEvent();
            EventBus.getDefault().post(addElementEvent);
        } else if (isEditData == 2) {//在引导卡片空间编辑
            AddElementEvent addElementEvent = new AddElementEvent();
            addElementEvent.setTakeMode(4);
            EventBus.getDefault().post(addElementEvent);
        }
        // Posted whatever the mode: the handlers below save the current folder path, then clear
        // the select list and finish this screen.
        EventBus.getDefault().post(new RecordSelectedTabEvent());
        EventBus.getDefault().post(new CloseBuildEvent());
    }

    /**
     * The photo branch sets eid from the file's MD5, so picking the same photo twice gives the
     * same eid. The video branch uses a random UUID with the hyphens stripped and an empty md5.
     * Both branches give one default AdjustParam, copy the text with txtType "1" only when it is
     * non-empty, and hand the element to ElementCompressManager along with blogId.
     */
    private ElementBean getElementBean(MediaBean mediaBean) {
        ElementBean elementBean = new ElementBean();
        //视频时长（毫秒），用于判断裁剪区间
        String cropCheckLength = "0";
        /**选择照片*/
        if (mediaBean instanceof PhotoBean) {
            String md5 = Md5Util.getFileMD5(new File(mediaBean.getOriginalFilePath()));
            String suffix = FileType.getImageFileType(mediaBean.getOriginalFilePath());
            elementBean.setUserId(AppConfig.currentUserId);
            elementBean.setType("photo");
            elementBean.setTxt("");
            elementBean.setSuffix(suffix);
            elementBean.setMd5(md5);
            elementBean.setOriginalFilePath(mediaBean.getOriginalFilePath());
            elementBean.setEid(StringUtils.md5ToUUID(md5));
            PhotoBean photoBean = (PhotoBean) mediaBean;
            elementBean.setFileSize(String.valueOf(photoBean.getSize()));
            // A photo gets the configured default photo length, and its crop runs from 0 to that
            // same value.
            elementBean.setTimeLength(String.valueOf(AppConfig.instantPhotoCropDefaultLength));
            elementBean.setCropStartTime("0");
            elementBean.setCropEndTime(String.valueOf(AppConfig.instantPhotoCropDefaultLength));
            elementBean.setEwidth(String.valueOf(photoBean.getWidth()));
            elementBean.setEheight(String.valueOf(photoBean.getHeight()));
            elementBean.setVolume("0");
            elementBean.setMainContent("1");
            List<AdjustParam> list = new ArrayList<>();
            list.add(new AdjustParam());
            elementBean.setAdjust(list);

            if (!TextUtils.isEmpty(mediaBean.getText())) {
                elementBean.setTxt(mediaBean.getText());
                elementBean.setTxtType("1");
            }
            ElementCompressManager.getInstance().compressElement(elementBean, 1, blogId);
        } else if (mediaBean instanceof VideoBean) {/**选择视频*/
            elementBean.setUserId(AppConfig.currentUserId);
            elementBean.setEid(UUID.randomUUID().toString().replace("-", ""));
            elementBean.setType("video");
            elementBean.setOriginalSound("2");
            elementBean.setPlaySpeed(String.valueOf(1.0f));
            elementBean.setSuffix("mp4");
            VideoBean videoBean = (VideoBean) mediaBean;
            elementBean.setFileSize(String.valueOf(videoBean.getSize()));
            elementBean.setMd5("");
            elementBean.setEwidth(String.valueOf(videoBean.getWidth()));
            elementBean.setEheight(String.valueOf(videoBean.getHeight()));
            elementBean.setOriginalFilePath(mediaBean.getOriginalFilePath());
            elementBean.setVolume("0");
            List<AdjustParam> list = new ArrayList<>();
            list.add(new AdjustParam());
            elementBean.setAdjust(list);
            if (!TextUtils.isEmpty(mediaBean.getText())) {
                elementBean.setTxt(mediaBean.getText());
                elementBean.setTxtType("1");
            }
            elementBean.setMainContent("1");

            // mediaLength is in milliseconds and is stored as seconds. For example, "12500" gives
            // timeLength "12.5". When mediaLength is empty, the file is measured instead; a
            // measured 0 leaves timeLength unset and cropCheckLength at "0".
            String mediaLength = videoBean.getMediaLength();
            if (TextUtils.isEmpty(mediaLength)) {
                long length = MediaUtils.getMediaLength(mediaBean.getOriginalFilePath());
                if (length != 0) {
                    elementBean.setTimeLength(String.valueOf(length / 1000f));
                    cropCheckLength = String.valueOf(length);
                }
            } else {
                elementBean.setTimeLength(String.valueOf(Float.parseFloat(mediaLength) / 1000f));
                cropCheckLength = mediaLength;
            }
            // cropCheckLength is in milliseconds and stays "0" when no length is known. In that
            // case the else branch runs and the crop end is the full timeLength. Example:
            // mediaLength "20000" with a default of 15 gives 20000 > 15000, so the crop ends at 15.
            if (Float.parseFloat(cropCheckLength) > AppConfig.instantVideoCropDefaultLength * 1000) {
                elementBean.setCropStartTime(String.valueOf(0));
                elementBean.setCropEndTime(String.valueOf(AppConfig.instantVideoCropDefaultLength));
            } else {
                elementBean.setCropStartTime(String.valueOf(0));
                elementBean.setCropEndTime(elementBean.getTimeLength());
            }
            ElementCompressManager.getInstance().compressVideoElement(elementBean, blogId);
        }
        return elementBean;
    }

    /**
     * 移除分镜,刷新媒体选择列表
     *
     * @param refreshAllPhotoAdapterEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshAllPhotoAdapterEvent refreshAllPhotoAdapterEvent) {
        // removePosition counts only this session's picks. Adding rollBackElement.size() gives the
        // index in the shared list. For example, 2 restored elements and removePosition 1 remove
        // index 3. A value of -1 skips the removal and only refreshes the adapter state.
        int removePosition = refreshAllPhotoAdapterEvent.getRemovePosition();
        if (removePosition != -1) {
            ElementBean elementBean = AppVariablesData.getSelectedElement().remove(rollBackElement.size() + removePosition);//需要加上之前已添加素材数量
            if (elementBean.getType().equals("video")) {
                Float.parseFloat(elementBean.getCropEndTime());
                Float.parseFloat(elementBean.getCropStartTime());
            }
            // selectedPhotoBean holds only this session's picks, in pick order, which a drag in the
            // preview does not change; the pick whose path left the shared path list goes.
            removeDeselectedPick();
            // The complete button follows the shared select list here too, so it shows that list's
            // count after the removal.
            if (AppVariablesData.getSelectBean().size() > 0) {
                mTvCompleteTimes.setEnabled(true);
                mTvCompleteTimes.setText(String.format(getString(R.string.complete_times), String.valueOf(AppVariablesData.getSelectBean().size())));
            } else {
                mTvCompleteTimes.setEnabled(false);
                mTvCompleteTimes.setText(getString(R.string.complete));
            }
        }
        //处理选择-清除控件（只能视频/图片）
        if (AppVariablesData.getSelectedElement().size() > 0) {
            // Unlike addItem, the first element in the list decides the media type here: video
            // sets 2 and photo sets 1. A single notifyDataSetChanged at the end redraws the
            // adapter for every branch.
            if (AppVariablesData.getSelectedElement().get(0).getType().equals("video")) {//选中第一个状态视频文件类型，选中不包含图片
                if (materialLibraryAdapter.getSelectMediaType() == 0) {//第一次选中时判断
                    materialLibraryAdapter.setSelectMediaType(2);
                } else if (materialLibraryAdapter.getSelectMediaType() == 1) {
                    materialLibraryAdapter.setSelectMediaType(2);
                }
            } else if (AppVariablesData.getSelectedElement().get(0).getType().equals("photo")) {//选中第一个状态图片文件类型，选中不包含视频
                if (materialLibraryAdapter.getSelectMediaType() == 0) {//第一次选中时判断
                    materialLibraryAdapter.setSelectMediaType(1);
                } else if (materialLibraryAdapter.getSelectMediaType() == 2) {
                    materialLibraryAdapter.setSelectMediaType(1);
                }
            }
            mTvClearSelectData.setVisibility(View.VISIBLE);
        } else {
            // With no elements left, the adapter returns to type 0 and the clear control is
            // hidden.
            if (materialLibraryAdapter.getSelectMediaType() != 0) {
                materialLibraryAdapter.setSelectMediaType(0);
            }
            mTvClearSelectData.setVisibility(View.GONE);
        }
        materialLibraryAdapter.notifyDataSetChanged();
    }

    /**
     * Drops at most one pick: the first whose original path is no longer in the shared select
     * list. It returns straight after removing, so the index shift inside the loop never matters.
     * If every path is still present, nothing is removed.
     */
    private void removeDeselectedPick() {
        for (int i = 0; i < selectedPhotoBean.size(); i++) {
            if (!AppVariablesData.getSelectBean().contains(selectedPhotoBean.get(i).getOriginalFilePath())) {
                selectedPhotoBean.remove(i);
                return;
            }
        }
    }

    /**
     * 更新View数据===》回填
     *
     * @param selectPhotoEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoEvent selectPhotoEvent) {
        // Type 1 adds a pick. A removePosition of -1 appends it; any other value inserts it at
        // that index. An out-of-range index throws, and the exception is caught and printed, so
        // the pick list stays unchanged while the adapter type and clear control below are still
        // updated.
        if (selectPhotoEvent.getType() == 1) {//添加选择
            try {
                if (selectPhotoEvent.getRemovePosition() == -1) {
                    selectedPhotoBean.add(selectPhotoEvent.getMediaBean());
                } else {
                    selectedPhotoBean.add(selectPhotoEvent.getRemovePosition(), selectPhotoEvent.getMediaBean());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The type is taken from the bean's class. A video sets 2 and a photo sets 1, and the
            // adapter refreshes only when the value changes.
            if (selectPhotoEvent.getMediaBean() instanceof VideoBean) {//选中的是视频状态，禁用所有图片（只能选中第一个相同视频文件类型）
                if (materialLibraryAdapter.getSelectMediaType() == 0) {//第一次选中时判断
                    materialLibraryAdapter.setSelectMediaType(2);
                    materialLibraryAdapter.notifyDataSetChanged();
                } else if (materialLibraryAdapter.getSelectMediaType() == 1) {
                    materialLibraryAdapter.setSelectMediaType(2);
                    materialLibraryAdapter.notifyDataSetChanged();
                }
            } else if (selectPhotoEvent.getMediaBean() instanceof PhotoBean) {//选择的是图片状态，禁用所有视频(只能选中第一个相同图片文件类型)
                if (materialLibraryAdapter.getSelectMediaType() == 0) {//第一次选中时判断
                    materialLibraryAdapter.setSelectMediaType(1);
                    materialLibraryAdapter.notifyDataSetChanged();
                } else if (materialLibraryAdapter.getSelectMediaType() == 2) {
                    materialLibraryAdapter.setSelectMediaType(1);
                    materialLibraryAdapter.notifyDataSetChanged();
                }
            }
            mTvClearSelectData.setVisibility(View.VISIBLE);
        } else if (selectPhotoEvent.getType() == 2) {//取消选择
            removeDeselectedPick();
            if (selectedPhotoBean.size() <= 0) {//当取消的是数据源中的唯一数据
                if (materialLibraryAdapter.getSelectMediaType() != 0) {
                    materialLibraryAdapter.setSelectMediaType(0);
                }
                mTvClearSelectData.setVisibility(View.GONE);
            }
        }

        //处理完成按钮的可点击/不可点击
        if (AppVariablesData.getSelectBean().size() > 0) {
            mTvCompleteTimes.setEnabled(true);      //可点
            mTvCompleteTimes.setText(String.format(getString(R.string.complete_times), String.valueOf(AppVariablesData.getSelectBean().size())));
        } else {
            mTvCompleteTimes.setEnabled(false);     //不可点
            mTvCompleteTimes.setText(getString(R.string.complete));
        }
    }

    /**
     * 记录当前选中目录
     *
     * @param recordSelectedTabEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecordSelectedTabEvent recordSelectedTabEvent) {
        // Nothing is stored when no folder tab is current. Otherwise the folder path goes to
        // SpUtil, keeping the selected folder recorded after this screen finishes.
        if (currentMediaTab == null) {
            return;
        }
        String folderPath = currentMediaTab.getFolderPath();
        SpUtil.getInstance(mContext).putSelectTabFolderPath(folderPath);
    }

    /**
     * 关闭当前界面
     *
     * @param closeBuildEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseBuildEvent closeBuildEvent) {
        // Only the select list is cleared. The selected-element list is left for the screen that
        // receives AddElementEvent or for the publish screen.
        AppVariablesData.getSelectBean().clear();
        finish();
    }
}
