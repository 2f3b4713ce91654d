package com.mimerex.jieyou.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕尺寸与适配。Sizes in "design units" come from the 375-wide design drafts and are scaled to
 * the screen width: calculateValue(375) is the full screen width.
 */
public class UIHelper {
    /**
     * Width of the design drafts in design units.
     */
    private static final float DESIGN_WIDTH = 375f;

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer. For example,
        // 10 dp at density 2.75 is 27.5, which becomes 28.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth() {
        // System resources need no context, so this works before any activity exists.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * 设计稿尺寸转为当前屏幕的 px（按屏幕宽度等比缩放，四舍五入）
     */
    public static int calculateValue(float designValue) {
        // On a 1080 px wide screen, 15 design units give round(15 × 1080 / 375) = round(43.2) =
        // 43.
        return Math.round(designValue * getScreenWidth() / DESIGN_WIDTH);
    }

    /**
     * 四舍五入取整
     */
    public static int balanceValue(float value) {
        return Math.round(value);
    }

    /**
     * 设置 View 尺寸和边距的链式工具，所有数值均为设计稿尺寸
     * <pre>
     * UIHelper.getLayoutManger(view).setWidthAndHeight(55, 55).setLeftMargin(15);
     * </pre>
     */
    public static LayoutHelper getLayoutManger(View view) {
        return new LayoutHelper(view);
    }

    /**
     * Changes the view's layout params in place. Margins apply only when the view's params
     * support margins (which is the case for views in the usual layouts).
     */
    public static class LayoutHelper {
        private final View view;

        /**
         * Instances are created through getLayoutManger.
         */
        LayoutHelper(View view) {
            this.view = view;
        }

        private ViewGroup.LayoutParams params() {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                // A view not yet in a layout gets params that its future parent accepts.
                lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return lp;
        }

        public LayoutHelper setWidth(float width) {
            ViewGroup.LayoutParams lp = params();
            // The value is always scaled, so MATCH_PARENT (-1) would become -3 on a 1080 px
            // screen. Only real sizes in design units fit here.
            lp.width = calculateValue(width);
            // Setting the params again makes the view lay itself out with the new size.
            view.setLayoutParams(lp);
            return this;
        }

        public LayoutHelper setHeight(int height) {
            ViewGroup.LayoutParams lp = params();
            lp.height = calculateValue(height);
            view.setLayoutParams(lp);
            return this;
        }

        public LayoutHelper setWidthAndHeight(int width, int height) {
            ViewGroup.LayoutParams lp = params();
            lp.width = calculateValue(width);
            lp.height = calculateValue(height);
            view.setLayoutParams(lp);
            return this;
        }

        public LayoutHelper setLeftMargin(int margin) {
            ViewGroup.LayoutParams lp = params();
            // For params without margins, the call changes nothing.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).leftMargin = calculateValue(margin);
                view.setLayoutParams(lp);
            }
            return this;
        }

        public LayoutHelper setRightMargin(int margin) {
            ViewGroup.LayoutParams lp = params();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).rightMargin = calculateValue(margin);
                view.setLayoutParams(lp);
            }
            return this;
        }

        public LayoutHelper setTopMargin(int margin) {
            ViewGroup.LayoutParams lp = params();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = calculateValue(margin);
                view.setLayoutParams(lp);
            }
            return this;
        }

        public LayoutHelper setBottomMargin(int margin) {
            ViewGroup.LayoutParams lp = params();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).bottomMargin = calculateValue(margin);
                view.setLayoutParams(lp);
            }
            return this;
        }
    }
}
