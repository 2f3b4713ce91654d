/*
 * RecyclerView that watches each gesture with a GestureDetector and, once sideways drag outweighs
 * vertical drag, stops passing the rest of that gesture to RecyclerView, so vertical scrolling
 * does not fight a horizontal swipe. dispatchTouchEvent forwards every event to an optional
 * listener, feeds the detector, then either drops the event or hands it on. onDown resets the
 * accumulated drag, onScroll decides the lock, and finger up or cancel releases it.
 * closeUpDownScroll and onTouchMode are the state shared between the detector callbacks and
 * dispatch.
 */
package com.mimerex.jieyou.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 *  此recyclerVIew主要用于解决set图库或详情图库时，触摸recyclerView上下滚动时和左右滑动切换图片的手势冲突问题
 */

public class PhotoRecyclerView extends RecyclerView implements GestureDetector.OnGestureListener{
    private GestureDetector detector;
    private OnDispatchTouchListener mOnDispatchTouchListener;
    private boolean onTouchMode = false;

    boolean closeUpDownScroll = false;
    float scrollX = 0;
    float scrollY = 0;


    public interface OnDispatchTouchListener {
        public void onDispatchTouch(MotionEvent event);
        public void onScrollTouchMode(boolean logic);
    }


    public PhotoRecyclerView(Context context) {
        this(context, null);
    }

    public PhotoRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        detector = new GestureDetector(context, this);
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (mOnDispatchTouchListener != null) {
            mOnDispatchTouchListener.onDispatchTouch(ev);
        }

        // 手指抬起或取消时恢复上下滚动
        if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
            closeUpDownScroll = false;
            onTouchMode = false;
        }

        // The reset above runs before the detector, so the up or cancel event itself still reaches
        // RecyclerView and ends its gesture normally.
        detector.onTouchEvent(ev);

        if(closeUpDownScroll){
            return false;
        }


        return super.dispatchTouchEvent(ev);
    }

    public void setmOnDispatchTouchListener(OnDispatchTouchListener listener) {
        mOnDispatchTouchListener = listener;
    }


    /**
     *  GestureDetector.OnGestureListener
     */


    @Override
    public boolean onDown(MotionEvent e) {
        scrollX = 0;
        scrollY = 0;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        closeUpDownScroll = false;
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrollX+= distanceX;
        scrollY += distanceY;
        // The ratio uses the drag accumulated since onDown. 10 across and 10 up gives 1.0 and
        // locks, while 4 across and 10 up gives 0.4 and does not. Zero vertical drag gives
        // infinity and locks, unless both are zero, since NaN compares false. Once onTouchMode is
        // set the lock holds until finger up, and the listener is told the mode on every scroll
        // step.
        if(Math.abs(scrollX) / Math.abs(scrollY) > 0.8f ||onTouchMode){
            closeUpDownScroll = true;
            onTouchMode = true;
            if(mOnDispatchTouchListener != null){
                mOnDispatchTouchListener.onScrollTouchMode(true);
            }
        }else{
            if(mOnDispatchTouchListener != null){
                mOnDispatchTouchListener.onScrollTouchMode(false);
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
