package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Umeng's ShareAction: no app is opened. share() appends what was shared to
 * {@link #SHARED} (the test hook: tests read and clear this public static list) and then, on the
 * main thread (a Handler on the main Looper), calls the listener's onStart(platform) followed by
 * onResult(platform).
 */
public class ShareAction {

    /** Every share() so far, oldest first. Tests read and clear it. */
    public static final List<Shared> SHARED = new CopyOnWriteArrayList<>();

    /** One finished share: platform, text, and the web link or image that went with it. */
    public static final class Shared {
        public final SHARE_MEDIA platform;
        public final String text;
        public final String title;
        public final String description;
        public final String link;
        /** The shared image, or the web link's thumbnail. */
        public final UMImage image;

        Shared(SHARE_MEDIA platform, String text, String title, String description,
               String link, UMImage image) {
            this.platform = platform;
            this.text = text;
            this.title = title;
            this.description = description;
            this.link = link;
            this.image = image;
        }
    }

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    /**
     * No app opens and onError/onCancel never fire here; the real share opens the chosen
     * platform's app.
     */
    public void share() {
        final SHARE_MEDIA target = platform;
        if (web != null) {
            SHARED.add(new Shared(target, text, web.getTitle(), web.getDescription(), web.getUrl(),
                    web.getThumbImage()));
        } else {
            SHARED.add(new Shared(target, text, null, null, null, image));
        }
        final UMShareListener callback = listener;
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(target);
                callback.onResult(target);
            }
        });
    }
}
