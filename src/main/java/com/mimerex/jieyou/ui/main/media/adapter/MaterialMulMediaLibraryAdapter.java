/*
 * Binds a grid of image and video tiles for a multi-pick screen, keeping each tile's selected flag
 * in step with a shared list of selected file paths held in AppVariablesData. While a tile is
 * bound, its index in that list becomes its 1-based badge number. Once the selected-element count
 * reaches 9, each unselected tile shows a blocking overlay. A tap adds the path to or removes it
 * from the shared list and posts RefreshAllPhotoAdapterEvent so other adapters can redraw.
 * Separate listeners get scale-area taps, text-mark taps, long presses and the end of a touch, and
 * setCanTouch gates all of them.
 */
package com.mimerex.jieyou.ui.main.media.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.config.AppVariablesData;
import com.mimerex.jieyou.model.event.RefreshAllPhotoAdapterEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.ui.main.media.model.VideoBean;
import com.mimerex.jieyou.utils.UIHelper;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import org.greenrobot.eventbus.EventBus;

public class MaterialMulMediaLibraryAdapter extends HeadFootBaseAdapter<MaterialMulMediaLibraryAdapter.MaterialLibraryViewHolder, MediaBean> {

    /**
     * 可以随意选择
     */
    public static final int allMediaCanSelect = 0;

    /**
     * 只能选图片
     */
    public static final int onlySelectPhoto = 1;

    /**
     * 只能选视频
     */
    public static final int onlySelectVideo = 2;
    /**
     * 选中条目后的回调
     */
    private OnAdapterItemClickListener onSelectItemClickListener;
    /**
     * 长按条目的回调
     */
    private OnAdapterItemClickListener onAdapterItemLongClickListener;

    /**
     * 长按结束
     */
    private OnAdapterItemClickListener onAdapterLongItemClickCloseListener;

    /**
     * 点击缩放区域的回调
     */
    private OnAdapterItemClickListener onAdapterItemScaleListener;

    /**
     * 点击文字标记的回调
     */
    private OnAdapterItemClickListener onAdapterTextOpenListener;

    /**
     * 是否可以点击
     */
    private boolean canTouch = true;

    /**
     * 选择的媒体类型
     */
    private int selectMediaType = allMediaCanSelect;

    public MaterialMulMediaLibraryAdapter(Context context) {
        super(context);
    }

    @Override
    protected MaterialLibraryViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_mul_meida_library_layout, parent, false);
        return new MaterialLibraryViewHolder(inflate);
    }

    @Override
    protected void onBindItemViewHolder(MaterialLibraryViewHolder holder, final int position) {
        // The tag records the position at bind time, so it can go stale after inserts or removals
        // until the row is bound again.
        holder.itemView.setTag(position);
        // Reads the item by the holder's current adapter position, not the position argument, so
        // the item always matches the row being bound.
        final MediaBean item = data.get(holder.getAdapterPosition());
        if(!TextUtils.isEmpty(item.getOriginalFilePath())) {
            glide.load(item.getOriginalFilePath())
                    .into(holder.mIvMaterial);
        }
        // 已经选择的
        int selectIndex = -1;
        // Any exception from the lookup leaves selectIndex at -1, so the tile is drawn as
        // unselected. Example: a path at index 2 of the shared list gets the badge "3".
        try {
            selectIndex = AppVariablesData.getSelectBean().indexOf(item.getOriginalFilePath());
        }catch (Exception e){
            e.printStackTrace();
        }
        // The shared path list wins over the item's own flag. A stale true flag is cleared and a
        // missing one is set, so the badge always reflects the list's current order.
        if (item.isSelected()) {
            // 与已选列表同步选中状态
            if (selectIndex == -1) {
                data.get(holder.getAdapterPosition()).setSelected(false);
                holder.mFlIndexRoot.setVisibility(View.INVISIBLE);
                // With 9 or more elements already chosen, an unselected tile gets the
                // cannot-select overlay, which the click handlers below treat as a block.
                if(AppVariablesData.getSelectedElement().size() >= 9){
                    holder.mIvCantSelect.setVisibility(View.VISIBLE);
                }else{
                    holder.mIvCantSelect.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.mTvSelectIndex.setText(String.valueOf(selectIndex + 1));
                holder.mFlIndexRoot.setVisibility(View.VISIBLE);
                holder.mIvCantSelect.setVisibility(View.INVISIBLE);
            }

        } else {
            // 与已选列表同步选中状态
            if (selectIndex != -1) {
                data.get(holder.getAdapterPosition()).setSelected(true);
                holder.mTvSelectIndex.setText(String.valueOf(selectIndex + 1));
                holder.mFlIndexRoot.setVisibility(View.VISIBLE);
                holder.mIvCantSelect.setVisibility(View.INVISIBLE);
            } else {
                holder.mFlIndexRoot.setVisibility(View.INVISIBLE);
                if(AppVariablesData.getSelectedElement().size() >= 9){
                    holder.mIvCantSelect.setVisibility(View.VISIBLE);
                }else{
                    holder.mIvCantSelect.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Marks tiles that carry text. The selected state lets the icon's drawable show its active
        // look.
        if (!TextUtils.isEmpty(item.getText())) {
            holder.mIvTextSign.setVisibility(View.VISIBLE);
            holder.mIvTextSign.setSelected(true);
        } else {
            holder.mIvTextSign.setVisibility(View.GONE);
            holder.mIvTextSign.setSelected(false);
        }
        // Reapplies the limit overlay to every tile that is still unselected after the sync above,
        // using the same 9-element threshold.
        if (!data.get(holder.getAdapterPosition()).isSelected()) {
            if(AppVariablesData.getSelectedElement().size() >= 9){
                holder.mIvCantSelect.setVisibility(View.VISIBLE);
            }else{
                holder.mIvCantSelect.setVisibility(View.INVISIBLE);
            }
        }
        // Only VideoBean items show the video marker. All other MediaBean items hide it but keep
        // their space, because INVISIBLE is used.
        if (item instanceof VideoBean) {
            holder.mIvVideoElement.setVisibility(View.VISIBLE);
        } else {
            holder.mIvVideoElement.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown is true only while the overlay and all its ancestors are visible, so a
                // tile blocked by the limit ignores taps, as it does when touch is disabled.
                if (holder.mIvCantSelect.isShown() || !canTouch) {
                    return;
                }
                int bindingPosition = holder.getAdapterPosition();
                // getAdapterPosition returns a negative value while the holder is being removed or
                // is waiting for a layout pass, and the tap is dropped in that case.
                if (bindingPosition >= 0) {
                    // 已经选择
                    if (data.get(bindingPosition).isSelected()) {
                        // The index is read before removal, so the event carries the slot the path
                        // held. Receivers can then renumber badges after that slot.
                        int selectIndex = AppVariablesData.getSelectBean().indexOf(data.get(bindingPosition).getOriginalFilePath());
                        AppVariablesData.getSelectBean().remove(data.get(bindingPosition).getOriginalFilePath());
                        data.get(bindingPosition).setSelected(false);
                        EventBus.getDefault().post(new RefreshAllPhotoAdapterEvent(selectIndex));
                    } else {
                        // The cap counts getSelectedElement, not the path list. A blocked pick
                        // shows a dialog only when the context is a BaseActivity, and it returns
                        // without selecting in either case.
                        if (AppVariablesData.getSelectedElement().size() >= 9) {
                            if (mContext instanceof BaseActivity) {
                                CustomDialog customDialog = ((BaseActivity) mContext).showCustomDialog(mContext.getString(R.string.can_not_add_element_more) , "iknow");
                                customDialog.setOnIKnowClickListener(new CustomDialog.OnCustomClickListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                            return;
                        }
                        // The path is appended, so this tile's badge becomes the new list size.
                        // notifyItemChanged rebinds it to show that number.
                        AppVariablesData.getSelectBean().add(data.get(bindingPosition).getOriginalFilePath());
                        data.get(bindingPosition).setSelected(true);
                        notifyItemChanged(bindingPosition);
                        if (onSelectItemClickListener != null) {
                            onSelectItemClickListener.onAdapterItemClickListener(holder, view, bindingPosition);
                        }
                        // Reaching the limit with this pick (the listener has added its element)
                        // means every other adapter must redraw to show overlays; -1 marks that
                        // no item was removed.
                        if(AppVariablesData.getSelectedElement().size() >= 9){
                            EventBus.getDefault().post(new RefreshAllPhotoAdapterEvent(-1));
                        }
                    }
                }
            }
        });

        // Scale-area taps are ignored when touch is disabled or the limit overlay is showing.
        // Otherwise they pass the current adapter position to the scale listener.
        holder.mFlScaleRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                if(!canTouch){
                    return;
                }
                if (holder.mIvCantSelect.isShown()) {
                    return;
                }
                if (onAdapterItemScaleListener != null) {
                    onAdapterItemScaleListener.onAdapterItemClickListener(holder, view, holder.getAdapterPosition());
                }
            }
        });
        // Text-mark taps follow the same two guards as the scale area before reaching the
        // text-open listener.
        holder.mIvTextSign.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                if(!canTouch){
                    return;
                }
                if (holder.mIvCantSelect.isShown()) {
                    return;
                }
                if (onAdapterTextOpenListener != null) {
                    onAdapterTextOpenListener.onAdapterItemClickListener(holder, view, holder.getAdapterPosition());
                }
            }
        });
        // Returning true consumes the long press, so Android does not also deliver a click for the
        // same gesture. When touch is disabled, false is returned and the click handler's own
        // guard applies.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!canTouch) {
                    return false;
                }
                if (onAdapterItemLongClickListener != null) {
                    onAdapterItemLongClickListener.onAdapterItemClickListener(holder, view, holder.getAdapterPosition());
                }
                return true;
            }
        });
        // The release or cancel of any touch reports the end of a long press. Returning false leaves click
        // and long-click handling to run as usual.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!canTouch) {
                    return false;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (onAdapterLongItemClickCloseListener != null) {
                        onAdapterLongItemClickCloseListener.onAdapterItemClickListener(holder, view, holder.getAdapterPosition());
                    }
                }
                return false;
            }
        });
    }

    public OnAdapterItemClickListener getOnAdapterTextOpenListener() {
        return onAdapterTextOpenListener;
    }

    public void setOnAdapterTextOpenListener(OnAdapterItemClickListener onAdapterTextOpenListener) {
        this.onAdapterTextOpenListener = onAdapterTextOpenListener;
    }

    public void setOnSelectItemClickListener(OnAdapterItemClickListener onSelectItemClickListener) {
        this.onSelectItemClickListener = onSelectItemClickListener;
    }

    public void setOnAdapterItemLongClickListener(OnAdapterItemClickListener onAdapterItemLongClickListener) {
        this.onAdapterItemLongClickListener = onAdapterItemLongClickListener;
    }

    public void setOnAdapterLongItemClickCloseListener(OnAdapterItemClickListener onAdapterLongItemClickCloseListener) {
        this.onAdapterLongItemClickCloseListener = onAdapterLongItemClickCloseListener;
    }

    public void setOnAdapterItemScaleListener(OnAdapterItemClickListener onAdapterItemScaleListener) {
        this.onAdapterItemScaleListener = onAdapterItemScaleListener;
    }

    public int getSelectMediaType() {
        return selectMediaType;
    }

    /**
     * Stores one of the three type constants above. Binding and click handling in this class do
     * not read it.
     */
    public void setSelectMediaType(int selectMediaType) {
        this.selectMediaType = selectMediaType;
    }

    /**
     * When false, the click, scale, text, long-click and touch handlers all return early, so no
     * callback fires and selection cannot change.
     */
    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public class MaterialLibraryViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvVideoLength;
        private ImageView mIvVideoElement;
        private FrameLayout mFlBgRoot;
        private ImageView mIvMaterial;
        private ImageView mIvCantSelect;
        private ImageView mIvScale;
        private TextView mTvSelectIndex;
        private FrameLayout mFlScaleRoot;
        private FrameLayout mFlIndexRoot;
        private ImageView mIvTextSign;

        /**
         * Looks up the child views and sizes them once per holder, not on each bind. The
         * background root gets a fixed square, and margins and badge text size are applied through
         * UIHelper.
         */
        MaterialLibraryViewHolder(View itemView) {
            super(itemView);
            mFlBgRoot = itemView.findViewById(R.id.fl_bg_root);
            mIvMaterial = itemView.findViewById(R.id.iv_material);
            mIvCantSelect = itemView.findViewById(R.id.iv_cant_select);
            mIvScale = itemView.findViewById(R.id.iv_scale);
            mTvSelectIndex = itemView.findViewById(R.id.tv_select_index);
            mFlScaleRoot = itemView.findViewById(R.id.fl_scale_root);
            mFlIndexRoot = itemView.findViewById(R.id.fl_index_root);
            mTvVideoLength = itemView.findViewById(R.id.tv_video_length);
            mIvVideoElement = itemView.findViewById(R.id.iv_video_element);
            mIvTextSign = itemView.findViewById(R.id.iv_text_sign);
            UIHelper.getLayoutManger(mFlBgRoot)
                    .setWidthAndHeight(113,113);
            UIHelper.getLayoutManger(itemView)
                    .setTopMargin(4)
                    .setBottomMargin(4);
            UIHelper.getLayoutManger(mTvVideoLength)
                    .setBottomMargin(3)
                    .setRightMargin(3);
            mTvSelectIndex.setTextSize(30);
        }
    }
}
