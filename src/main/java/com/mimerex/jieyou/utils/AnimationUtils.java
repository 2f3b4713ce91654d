/*
 * Static helpers that animate Android views, mixing older view animations (RotateAnimation,
 * TranslateAnimation, AnimationSet) with property animators (ObjectAnimator, AnimatorSet). Most
 * methods come in pairs that undo each other: shrink and grow, slide out and slide in, hide and
 * show, blow up and shrink back. Start values are fixed constants rather than read from the view,
 * so each second call of a pair expects the view to be where the first call left it. Listeners
 * switch visibility at start or end so that a view is drawn only while it is on screen. No state
 * is kept between calls; every call builds fresh animation objects.
 */
package com.mimerex.jieyou.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.mimerex.jieyou.R;

public class AnimationUtils {

	/**
	 * 音乐圆环控件整个旋转动画
	 * @param view
	 */
	public static void musicCircleAnim(View view) {
		// The 0.5 RELATIVE_TO_SELF pivots put the rotation centre at the middle of the view; it
		// makes one linear turn every 4000 ms and repeats forever.
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(4000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setFillAfter(false);
		rotateAnimation.setStartOffset(0);
		// setAnimation only attaches the animation, and it runs once the view is next drawn, since
		// no start time is set.
		view.setAnimation(rotateAnimation);
	}

	/**
	 * 点赞动画
	 * @param view
	 */
	public static void likeScaleAlpha(View view){
		// Selected is set before animating, so any selector drawable switches at once while the
		// pulse plays.
		view.setSelected(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,1.6f,1.0f,1.6f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);
		// With true, the set's interpolator applies to both children: the view scales 1 to 1.6
		// about its centre while fading 1 to 0 over 800 ms. The anticipate-overshoot curve first
		// dips back and then passes the end values. No fillAfter is set, so the view shows full
		// size and opacity again when done.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setInterpolator(new AnticipateOvershootInterpolator());
		animationSet.setDuration(800);
		view.startAnimation(animationSet);
	}

	/**
	 * 原始大小设置
	 * @param view
	 */
	public static void scaleSmallCircleView(View view){
		// 2f/3 is about 0.667, so the view shrinks to two thirds over 500 ms; scaleBigCircleView
		// starts from this same value to undo it.
		ObjectAnimator scaleAnim01 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f,
				2f/3 );
		ObjectAnimator scaleAnim02 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f,
				2f/3);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(scaleAnim01, scaleAnim02);
		set.setDuration(500);
		set.start();
	}

	/**
	 * 放大回原始大小
	 */
	public static void scaleBigCircleView(View view){
		// Starts at 2/3 whatever the current scale is, so it belongs after scaleSmallCircleView;
		// it grows back in 200 ms.
		ObjectAnimator scaleAnim01 = ObjectAnimator.ofFloat(view, "scaleX", 2f/3,
				1.0f);
		ObjectAnimator scaleAnim02 = ObjectAnimator.ofFloat(view, "scaleY", 2f/3,
				1.0f);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(scaleAnim01, scaleAnim02);
		set.setDuration(200);
		set.start();
	}

	/**
	 * 音乐条扩大动画
	 * @param view
	 */
	public static void scaleBigCircleHollowView(View view){
		// Grows to 1.7375 times in 500 ms; scaleSmallHollowCircleView starts from the same factor.
		ObjectAnimator scaleAnim01 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f,
				1.7375f);
		ObjectAnimator scaleAnim02 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f,
				1.7375f);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(scaleAnim01, scaleAnim02);
		set.setDuration(500);
		set.start();
	}

	/**
	 * 还原原始大小
	 * @param view
	 */
	public static void scaleSmallHollowCircleView(View view){
		// Reverses the 1.7375 growth in 400 ms, a little faster than it grew.
		ObjectAnimator scaleAnim01 = ObjectAnimator.ofFloat(view, "scaleX", 1.7375f,1.0f
							);
		ObjectAnimator scaleAnim02 = ObjectAnimator.ofFloat(view, "scaleY", 1.7375f,1.0f);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(scaleAnim01, scaleAnim02);
		set.setDuration(400);
		set.start();
	}

	/**
	 *  隐藏滤镜布局
	 * @param mFilterLayout
	 * @param top
	 */
	public static void hideFilters(final View mFilterLayout, float top) {

		// top is the final translationY in pixels, where positive moves down. The translation
		// stays at top afterward, so showFilters needs the same value to slide the layout back.
		final ObjectAnimator hide = ObjectAnimator.ofFloat(mFilterLayout, "translationY", 0,
				top);
		hide.setDuration(200);
		hide.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Set on end and on cancel, so the layout ends up hidden even if the slide is
				// interrupted.
				mFilterLayout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mFilterLayout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		hide.start();
	}

	/**
	 * 显示滤镜布局
	 * @param mFilterLayout
	 * @param top
	 */
	public static void showFilters(final View mFilterLayout, float top) {

		// Slides from top back to 0 in 200 ms, undoing hideFilters.
		final ObjectAnimator show = ObjectAnimator.ofFloat(mFilterLayout, "translationY", top, 0);
		show.setDuration(200);
		show.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Visibility is set in the start callback, so the layout appears already at the
				// top offset and not at its resting place.
				mFilterLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		show.start();
	}

	/**
	 * 放大后再还原的动画
	 * @param view
	 */
	public static void doAlphaScaleAnim(final View view) {
		// The view grows to 1.25 in 200 ms, and the end listener then plays a second 200 ms set
		// back to 1, about 400 ms in all.
		ObjectAnimator scaleAnim01 = ObjectAnimator.ofFloat(view, "scaleX", 1f,
				1.25f);
		ObjectAnimator scaleAnim02 = ObjectAnimator.ofFloat(view, "scaleY", 1f,
				1.25f);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(scaleAnim01, scaleAnim02);
		set.setDuration(200);
		set.start();
		// Added after start(), but the end callback comes on a later frame, so the scale-back
		// still runs.
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// onAnimationEnd also follows a cancel, so the view still scales back to 1 if the
				// growth is cut short.
				ObjectAnimator scaleAnim01 = ObjectAnimator.ofFloat(
						view, "scaleX", 1.25f, 1f);
				ObjectAnimator scaleAnim02 = ObjectAnimator.ofFloat(
						view, "scaleY", 1.25f, 1f);
				AnimatorSet set = new AnimatorSet();
				set.playTogether(scaleAnim01, scaleAnim02);
				set.setDuration(200);
				set.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	/**
	 * 向上移动再隐藏
	 *
	 * @param bottomView
	 * @param logoView
	 */
	public static void doMoveUpAndHide(final View bottomView, final View logoView) {

		// View animations move only what is drawn and not the layout; with no fillAfter, the views
		// would snap back at the end, so each is made INVISIBLE in its end callback. bottomView
		// slides up 240 px and logoView down 300 px, both over 500 ms.
		TranslateAnimation mhide01 = new TranslateAnimation(0f, 0f, 0f, -240);
		mhide01.setDuration(500);
		bottomView.setAnimation(mhide01);
		mhide01.start();
		// The listener is set before the next frame actually runs the animation, so onAnimationEnd
		// is still delivered.
		mhide01.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bottomView.setVisibility(View.INVISIBLE);
			}
		});
		TranslateAnimation mhide = new TranslateAnimation(0f, 0f, 0f, 300);
		mhide.setDuration(500);
		logoView.setAnimation(mhide);
		mhide.start();
		mhide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				logoView.setVisibility(View.INVISIBLE);

			}
		});
	}

	/**
	 * 向下移动再显示
	 * @param bottomView
	 * @param logoView
	 */
	public static void doMoveDownAndShow(final View bottomView, final View logoView) {

		// Both views are made visible first so the slide-in is seen; the offsets -240 and 300
		// match doMoveUpAndHide, so the views come back along the same paths.
		bottomView.setVisibility(View.VISIBLE);
		TranslateAnimation mhide = new TranslateAnimation(0f, 0f, -240, 0f);
		mhide.setDuration(500);
		bottomView.setAnimation(mhide);
		mhide.start();
		logoView.setVisibility(View.VISIBLE);
		TranslateAnimation mhide01 = new TranslateAnimation(0f, 0f, 300, 0f);
		mhide01.setDuration(500);
		logoView.setAnimation(mhide01);
		mhide01.start();

	}

	/**
	 * 向下移动再显示
	 * @param view
	 */
	public static void doMoveDownAndShow(final View view) {

		view.setVisibility(View.VISIBLE);
		// Uses the measured height; before layout getHeight() is 0, and the view then just appears
		// without sliding.
		TranslateAnimation mhide = new TranslateAnimation(0f, 0f, -view.getHeight(), 0f);
		mhide.setDuration(500);
		view.setAnimation(mhide);
		mhide.start();

	}

	/**
	 * 向上移动再隐藏
	 * @param view
	 */
	public static void doMoveUpAndHide(final View view) {

		// Slides up by its own full height and hides at the end; with a height of 0 it only
		// disappears after 500 ms.
		TranslateAnimation mhide = new TranslateAnimation(0f, 0f, 0f, -view.getHeight());
		mhide.setDuration(500);
		view.setAnimation(mhide);
		mhide.start();
		mhide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * 左右来回移动歌曲条
	 * @param mContext
	 * @param mClickMusicView
	 * @param mShowImageView
	 */
	public static void doMoveLeftAndRight(final Context mContext, final View mClickMusicView, final View mShowImageView) {
		// The hint view shows while the shake runs and becomes GONE at the end.
		mShowImageView.setVisibility(View.VISIBLE);
		// Evenly spaced keyframes -40, 40, 40, -40 px split each 1000 ms cycle into three 333 ms
		// steps: right, hold, back left. A repeat count of 3 gives 4 cycles, 4000 ms, and
		// translationX stays at -40 afterward.
		ObjectAnimator translationX = ObjectAnimator.ofFloat(mClickMusicView, "translationX", -40F, 40F,
				40f, -40F);
		translationX.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				mShowImageView.setVisibility(View.GONE);
				// Runs at the end, which a cancel also triggers, and writes false through SpUtil
				// for the given context.
				SpUtil.getInstance(mContext).putIsShowMusicMove(false);
			}
		});
		translationX.setRepeatCount(3);
		translationX.setDuration(1000);
		translationX.setRepeatMode(ValueAnimator.RESTART);
		translationX.start();
	}

	/**
	 * scale动画，从零放大到原始大小
	 * @param view
	 */
	public static void doScaleMax(final View view) {
		// Made visible before growing from 0 so the growth is seen; after doScaleMin the scale is
		// 0, which is where this starts.
		view.setVisibility(View.VISIBLE);
		ObjectAnimator scaleAnim01 = ObjectAnimator.ofFloat(view, "scaleX", 0F, 1f);
		ObjectAnimator scaleAnim02 = ObjectAnimator.ofFloat(view, "scaleY", 0F, 1f);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(scaleAnim01, scaleAnim02);
		set.setDuration(200);
		set.start();
	}

	/**
	 * Shrinks to 0 in 200 ms about the centre, then becomes GONE so it no longer takes layout
	 * space.
	 */
	public static void doScaleMin(final View view) {
		ObjectAnimator scaleAnim01 = ObjectAnimator.ofFloat(view, "scaleX", 1F, 0f);
		ObjectAnimator scaleAnim02 = ObjectAnimator.ofFloat(view, "scaleY", 1F, 0f);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(scaleAnim01, scaleAnim02);
		set.setDuration(200);
		set.start();
		set.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				view.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 视图从所在位置放大铺满屏幕的动画
	 * @param mContext
	 * @param view
	 */
	public static void doScaleBlowUpAnim(Context mContext, final View view, int[] location) {
		// location needs at least two entries, x at [0] and y at [1], in the same pixel space as
		// the screen sizes.
		view.setVisibility(View.VISIBLE);
		float fromX = location[0];
		float fromY = location[1];

		float height0 = UIHelper.getScreenHeight();
		float width0 = UIHelper.getScreenWidth();

		// getDimension returns pixels. The code treats height1 as the view's width and width1 as
		// its height, which the centre offsets below follow.
		float height1 = mContext.getResources().getDimension(R.dimen.dp_113);
		float width1 = mContext.getResources().getDimension(R.dimen.dp_200);

		// Scaling about the default centre pivot while moving that centre to the screen centre
		// fills the screen. Example: on a 1080x1920 screen with height1=339, width1=600,
		// fromX=100, scaleX is about 3.19, scaleY is 3.2, and translationX is
		// 540-(100+169.5)=270.5.
		ObjectAnimator scaleAnim01 = ObjectAnimator.ofFloat(view, "scaleX", 1F, width0 / height1);
		ObjectAnimator scaleAnim02 = ObjectAnimator.ofFloat(view, "scaleY", 1F, height0 / width1);
		ObjectAnimator translateAnimX = ObjectAnimator.ofFloat(view, "translationX",
				0F, width0 / 2 - (fromX + height1 / 2));
		ObjectAnimator translateAnimY = ObjectAnimator.ofFloat(view, "translationY",
				0F, height0 / 2 - (fromY + width1 / 2));
		AnimatorSet set = new AnimatorSet();
		set.playTogether(scaleAnim01, scaleAnim02, translateAnimX, translateAnimY);
		set.setDuration(200);
		set.start();
	}

	/**
	 * 视图从全屏缩小回所在位置的动画
	 * @param mContext
	 * @param view
	 * @param location
	 */
	public static void doScaleShrinkAnim(Context mContext, final View view, int[] location) {
		float fromX = location[0];
		float fromY = location[1];

		float height0 = UIHelper.getScreenHeight();
		float width0 = UIHelper.getScreenWidth();

		float height1 = mContext.getResources().getDimension(R.dimen.dp_113);
		float width1 = mContext.getResources().getDimension(R.dimen.dp_200);

		// The target scales are the reciprocals of the blow-up factors and the target offsets are
		// their negatives, both measured from scale 1 and translation 0.
		ObjectAnimator scaleAnim01 = ObjectAnimator.ofFloat(view, "scaleX", 1F, height1 / width0);
		ObjectAnimator scaleAnim02 = ObjectAnimator.ofFloat(view, "scaleY", 1F, width1 / height0);
		ObjectAnimator translateAnimX = ObjectAnimator.ofFloat(view, "translationX",
				0F, fromX + height1 / 2 - width0 / 2);
		ObjectAnimator translateAnimY = ObjectAnimator.ofFloat(view, "translationY",
				0F, fromY + width1 / 2 - height0 / 2);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(scaleAnim01, scaleAnim02, translateAnimX, translateAnimY);
		set.setDuration(200);
		set.start();
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Hidden at the end; the final scale and translation values stay on the view.
				view.setVisibility(View.INVISIBLE);
				super.onAnimationEnd(animation);
			}
		});
	}
}
