/*
 * A ready-to-use drag helper: getMovementFlags allows only the configured drag directions and no
 * swipe. The base class hooks scale the item on pick-up and set it back to 1 on drop.
 */
package com.mimerex.jieyou.weiget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 拖动排序，可设置拖动方向和拿起时的缩放
 */
public class DragItemTouchHelper extends BaseDragItemTouchHelper {

    /**
     * All four directions by default, which suits grids; the value is read on every
     * getMovementFlags call, so setDragFlags takes effect on the next drag.
     */
    private int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    private float selectScale = 1f;

    public DragItemTouchHelper(OnItemMovedChangeListener onItemMovedChangeListener) {
        super(onItemMovedChangeListener);
    }

    /**
     * 拿起时条目的缩放比例，1 为不缩放
     */
    public void setSelectScale(float selectScale) {
        this.selectScale = selectScale;
    }

    /**
     * 允许拖动的方向 ItemTouchHelper.UP | DOWN | LEFT | RIGHT
     */
    public void setDragFlags(int dragFlags) {
        this.dragFlags = dragFlags;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    protected void onDragSelected(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(selectScale);
        viewHolder.itemView.setScaleY(selectScale);
    }

    @Override
    protected void onDragCleared(RecyclerView.ViewHolder viewHolder) {
        // Sets the scale back to 1, not to whatever scale the item view had before pick-up.
        viewHolder.itemView.setScaleX(1f);
        viewHolder.itemView.setScaleY(1f);
    }
}
