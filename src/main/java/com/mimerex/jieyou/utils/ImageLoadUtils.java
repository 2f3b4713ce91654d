/*
 * Wraps Glide requests that put remote images or local files into views, each method fixing one
 * set of options: default-head placeholders for user and group heads, circle crop, center crop,
 * fit center, or no options for blog images. Glide.with(context) ties each request to the
 * lifecycle of the given context. loadUserHeadAsBitmap differs: it loads a full-size Bitmap into a
 * target that draws nothing, so only the caller's listener receives the image.
 */
package com.mimerex.jieyou.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.mimerex.jieyou.R;

/**
 * 图片加载（Glide）。The url may be a remote address or a local file path.
 */
public class ImageLoadUtils {

    /**
     * 用户头像（目标 View 自己画成圆形），加载中和失败时显示默认头像
     */
    public static void loadUserHead(Context context, ImageView imageView, String url) {
        // The placeholder shows while loading and the error image when the load fails; dontAnimate
        // turns off the crossfade from placeholder to image.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_user_head)
                        .error(R.mipmap.icon_user_head)
                        .dontAnimate())
                .into(imageView);
    }

    /**
     * 圆形头像，加载中和失败时显示默认头像
     */
    public static void loadHeadRound(Context context, ImageView imageView, String url) {
        // circleCropTransform crops only the loaded image; the placeholder and error image are
        // drawn as they are.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.mipmap.icon_user_head)
                        .error(R.mipmap.icon_user_head))
                .into(imageView);
    }

    /**
     * 用户背景图，铺满裁剪
     */
    public static void loadUserBg(Context context, ImageView imageView, String url) {
        // Without placeholder or error image the view shows nothing while loading or after a
        // failure.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.centerCropTransform())
                .into(imageView);
    }

    /**
     * 群聊头像，失败时显示默认头像
     */
    public static void loadGroupChatHead(Context context, ImageView imageView, String url) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_user_head)
                        .error(R.mipmap.icon_user_head))
                .into(imageView);
    }

    /**
     * 营业执照，完整显示
     */
    public static void loadBusinessLicense(Context context, ImageView imageView, String url) {
        // fitCenter scales the whole image to fit inside the view, so no part of it is cut off.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.fitCenterTransform())
                .into(imageView);
    }

    /**
     * 帖子图片
     */
    public static void loadBlogImage(Context context, ImageView imageView, String url) {
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    /**
     * 帖子图片，带加载结果回调
     */
    public static void loadBlogImage(Context context, ImageView imageView, String url, RequestListener<Drawable> listener) {
        // The listener hears both success and failure; if it returns true, Glide does not set the
        // image on the view itself.
        Glide.with(context)
                .load(url)
                .listener(listener)
                .into(imageView);
    }

    /**
     * 以 Bitmap 加载头像大图（原图大小）：图片只交给 listener，由它设置到 view 上；view 只作为加载目标，
     * 同一 view 的新加载会取消旧的。The size is fixed to the original, so the load starts even
     * while the view is hidden and has no size yet.
     */
    public static void loadUserHeadAsBitmap(Context context, View view, String url, RequestListener<Bitmap> listener) {
        // SIZE_ORIGINAL means Glide neither waits for the view to be measured nor downsamples, so
        // a large original arrives at full size.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(Target.SIZE_ORIGINAL)
                .listener(listener)
                .into(new CustomViewTarget<View, Bitmap>(view) {
                    // Nothing is drawn here; the bitmap reaches the caller only through the
                    // listener, which Glide calls before this method.
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    }

                    // Runs when Glide clears or replaces the request, for example when a new load
                    // targets the same view; nothing is released here, so whatever the listener
                    // put on the view stays.
                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                    }
                });
    }
}
