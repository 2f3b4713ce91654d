/*
 * Turns ItemTouchHelper drag callbacks into a small listener protocol for reordering items by long
 * press, only among items of the same view type. onSelectedChanged records the adapter position
 * when an item is picked up. onMove passes each step to onItemMove. clearView compares the
 * recorded start with the final position and calls either onItemMoved followed by onDragEnd, or
 * onTouchEnd. dragFromPosition is the only state kept between these calls. Subclasses react to
 * pick-up and drop through onDragSelected and onDragCleared.
 */
package com.mimerex.jieyou.weiget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 拖动排序的基类
 * 拖动过程中每一步回调 onItemMove（只做界面移动），松手后：
 * 位置有变化时回调 onItemMoved(开始位置, 结束位置) 和 onDragEnd，没有变化时回调 onTouchEnd。
 */
public abstract class BaseDragItemTouchHelper extends ItemTouchHelper.Callback implements DragListenerOwner {

    /**
     * May be null; every callback checks it first, and items can still be dragged when it is null.
     */
    protected OnItemMovedChangeListener onItemMovedChangeListener;
    /**
     * Set when a drag starts and reset in clearView, so a drop with no recorded start sends no
     * callbacks.
     */
    private int dragFromPosition = RecyclerView.NO_POSITION;//拖动开始时的位置

    public BaseDragItemTouchHelper(OnItemMovedChangeListener onItemMovedChangeListener) {
        this.onItemMovedChangeListener = onItemMovedChangeListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        //只与同类型的条目交换位置（不与头部、尾部交换）
        return current.getItemViewType() == target.getItemViewType();
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // An item being added or removed has no adapter position; returning false keeps
        // ItemTouchHelper from treating this step as a move.
        if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        if (onItemMovedChangeListener != null) {
            onItemMovedChangeListener.onItemMove(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the start of a drag is handled here; the null check covers calls that come without
        // a holder.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            dragFromPosition = viewHolder.getAdapterPosition();
            onDragSelected(viewHolder);
            if (onItemMovedChangeListener != null) {
                onItemMovedChangeListener.onDragStart(viewHolder);
            }
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        onDragCleared(viewHolder);
        int fromPosition = dragFromPosition;
        int toPosition = viewHolder.getAdapterPosition();
        // Cleared before the listener runs, so the next drag never sees this drag's start.
        dragFromPosition = RecyclerView.NO_POSITION;
        if (onItemMovedChangeListener == null || fromPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // Example: an item picked up at 2 and dropped at 5 gives onItemMoved(2, 5) then
        // onDragEnd(2, 5); dropped back at 2, or dropped with no adapter position, it gives
        // onTouchEnd(2, 2).
        if (toPosition != RecyclerView.NO_POSITION && toPosition != fromPosition) {
            onItemMovedChangeListener.onItemMoved(fromPosition, toPosition);
            onItemMovedChangeListener.onDragEnd(fromPosition, toPosition);
        } else {
            onItemMovedChangeListener.onTouchEnd(fromPosition, fromPosition);
        }
    }

    /**
     * 条目被拿起时
     */
    protected void onDragSelected(RecyclerView.ViewHolder viewHolder) {
    }

    /**
     * 条目被放下时
     */
    protected void onDragCleared(RecyclerView.ViewHolder viewHolder) {
    }
}

/**
 * 拖动监听的声明处。BaseDragItemTouchHelper 实现它，所以可以写成 BaseDragItemTouchHelper.OnItemMovedChangeListener；
 * OnItemMovedChangeListener 也继承它，所以实现了监听的类（如 PreviewPhotoAdapter）里可以直接写 OnItemMovedChangeListener。
 */
interface DragListenerOwner {

    public interface OnItemMovedChangeListener extends DragListenerOwner {
        /**
         * 拖动中移动了一格（只需要刷新界面）
         */
        void onItemMove(int fromPosition, int toPosition);

        /**
         * 拖动结束，条目从 fromPosition 移到了 toPosition（此时调整数据）
         */
        void onItemMoved(int fromPosition, int toPosition);

        /**
         * Called once per pick-up, after onDragSelected, with the lifted holder.
         */
        void onDragStart(RecyclerView.ViewHolder viewHolder);

        /**
         * 拖动结束且位置有变化
         */
        void onDragEnd(int fromPosition, int toPosition);

        /**
         * 松手但位置没有变化
         */
        void onTouchEnd(int fromPosition, int toPosition);
    }
}
