/*
 * Draws the theme's listDivider drawable after each visible RecyclerView child: below it in
 * vertical mode, to its right in horizontal mode. The constructor reads the drawable once and
 * validates the orientation. getItemOffsets reserves space after every item, and onDraw paints the
 * divider into that space from each child's edge, margin and translation. Orientation is the only
 * mutable state, and it picks the branch in both methods.
 */
package com.mimerex.jieyou.ui.main.message.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * @desc: RecycleView条目之间的分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    //系统包里面定义好的属性的引用
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * setOrientation accepts only these two values; any other throws IllegalArgumentException.
     */
    public static final int HORIZONTAL_LIST = 0;//水平
    public static final int VERTICAL_LIST = 1;//垂直

    private Drawable mDivider;//绘制的图形

    private int mOrientation;//布局方向

    /**
     * 在构造函数里面将需要绘制的图传入并解析获取
     */
    public DividerItemDecoration(Context context, int orientation) {
        // The TypedArray must be recycled after use, so it is released right after reading index
        // 0, the single entry of ATTRS.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);//获取系统默认的图形
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * 可以进行设置 方向的-- 根据我们上面定义的两个int
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    /**
     * 绘制条目上面的内容
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {//垂直的分割线
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 垂直分割线
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        // Each divider spans the parent's width inside its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();//获取条目个数,因此每条条目下绘制一条线
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);//获取每个条目的布局 xml

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            //计算绘制的分割线的位置和宽高
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            // Top is the child's bottom plus its bottom margin and rounded translationY, so
            // dividers follow items while they animate. For example, bottom 200, margin 4 and
            // translation 0 give top 204, and a 1px-high drawable gives bottom 205.
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);// draw 方法 进行绘制
        }
    }

    /**
     * 水平分割线
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Each vertical divider spans the parent's height inside its top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();//获取条目个数
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);//获取每个条目的布局 xml

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            //计算绘制的分割线的位置和宽高
            final int left = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            final int right = left + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Reserves the divider's intrinsic height below each item in vertical mode, or its intrinsic
     * width to the right otherwise, so the painted divider sits in space no item occupies.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            //垂直分割线 -- 设置矩形 （左上 右下 ）
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
