package com.mimerex.jieyou.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.application.ConfigApplication;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.UserFriendListBean;
import com.mimerex.jieyou.utils.handler.ExecutorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 群聊头像：把群成员的头像拼成九宫格图片并上传到 OSS（对象名见 PathMangerUtils.getGroupChatKey）
 */
public class GroupHeadUtils {
    private static final String TAG = "GroupHeadUtils";
    /**
     * Side of the group head image in px.
     */
    private static final int HEAD_SIZE = 300;
    /**
     * Gap between the member heads and around them, in px.
     */
    private static final int GAP = 6;
    /**
     * At most this many member heads are shown.
     */
    private static final int MAX_HEADS = 9;
    /**
     * How long one member head may take to load before the default head is used.
     */
    private static final long LOAD_TIMEOUT_SECONDS = 15;

    /**
     * Builds the head of a new group from the current user's head followed by the heads of the
     * chosen friends (at most nine), and uploads it. The work runs on a worker thread; callBack is
     * always called once on the main thread when it ends, whether the upload succeeded or not.
     * A member head that cannot be loaded is drawn as the default head.
     */
    public static void createGroupHeadAndUpload(Context context, final String groupId,
                                                Map<String, UserFriendListBean.RecordsDTO> members,
                                                final OnCallBack onCallBack) {
        final Context appContext = context.getApplicationContext();
        // The URLs are collected now, so later changes to the caller's map do not matter.
        final List<String> headUrls = new ArrayList<>();
        // The current user's head is always first. MAX_HEADS is checked before each add, so the
        // list never exceeds nine, and the map's iteration order decides which friends make it in.
        headUrls.add(PathMangerUtils.getUserHeadUrl(AppConfig.currentUserId, UserInfoUtils.getServerUpdateId()));
        if (members != null) {
            for (UserFriendListBean.RecordsDTO member : members.values()) {
                if (headUrls.size() >= MAX_HEADS) {
                    break;
                }
                headUrls.add(PathMangerUtils.getUserHeadUrl(member.getUserId(), member.getUpdateTime()));
            }
        }

        ExecutorUtil.getInstance().runWorker(new Runnable() {
            @Override
            public void run() {
                // The name carries groupId, so builds for different groups do not overwrite each
                // other's file.
                File file = new File(appContext.getCacheDir(), "group_head_" + groupId + ".png");
                try {
                    Bitmap groupHead = composeHead(appContext, headUrls);
                    writePng(groupHead, file);
                    // The bitmap is recycled only after writePng has finished with it.
                    groupHead.recycle();
                    PutObjectRequest put = new PutObjectRequest(AppConfig.OSS_BUCKET,
                            PathMangerUtils.getGroupChatKey(groupId), file.getAbsolutePath());
                    // putObject is the blocking upload, so this must stay on the worker thread.
                    ConfigApplication.OSS.putObject(put);
                } catch (Exception e) {
                    AppLog.e(TAG, "群头像上传失败: " + e);
                } finally {
                    // The temporary file is removed whether or not the upload worked, and the
                    // callback runs after that.
                    file.delete();
                    ExecutorUtil.getInstance().runUI(new Runnable() {
                        @Override
                        public void run() {
                            if (onCallBack != null) {
                                onCallBack.callBack();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Lays the heads out like a chat app's group head: one column for a single head, two columns
     * for up to four, three for more; rows are centred vertically and an incomplete first row is
     * centred horizontally.
     */
    private static Bitmap composeHead(Context context, List<String> urls) {
        int count = Math.min(urls.size(), MAX_HEADS);
        // Worked sizes: 1 head gives cell 288 (300 - 12); 2 to 4 heads give 141 ((300 - 18) / 2);
        // 5 to 9 heads give 92 ((300 - 24) / 3).
        int columns = count <= 1 ? 1 : (count <= 4 ? 2 : 3);
        int rows = (count + columns - 1) / columns;
        int cell = (HEAD_SIZE - GAP * (columns + 1)) / columns;

        Bitmap result = Bitmap.createBitmap(HEAD_SIZE, HEAD_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.parseColor("#DDDDDD"));

        // For 5 heads: 3 columns, 2 rows, cell 92. top = (300 - 184 - 6) / 2 = 55, and the first
        // row of 2 heads starts at left 55.
        int top = (HEAD_SIZE - rows * cell - (rows - 1) * GAP) / 2;
        // Only the first row can be short, which is why only it gets its own horizontal centring.
        int firstRowCount = count - (rows - 1) * columns;
        int index = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = row == 0 ? firstRowCount : columns;
            int left = (HEAD_SIZE - inRow * cell - (inRow - 1) * GAP) / 2;
            for (int col = 0; col < inRow; col++) {
                Bitmap head = loadHead(context, urls.get(index++), cell);
                int x = left + col * (cell + GAP);
                int y = top + row * (cell + GAP);
                canvas.drawBitmap(head, null, new Rect(x, y, x + cell, y + cell), null);
                // Each head is a copy or a fresh default image owned here, so recycling it cannot
                // touch Glide's pool.
                head.recycle();
            }
        }
        return result;
    }

    /**
     * Loads one head as a square bitmap of the given size (blocking), or draws the default head
     * when the load fails.
     */
    private static Bitmap loadHead(Context context, String url, int size) {
        // FutureTarget.get blocks, and Glide refuses it on the main thread, so this only runs on
        // the worker.
        FutureTarget<Bitmap> target = Glide.with(context).asBitmap().load(url).centerCrop().submit(size, size);
        try {
            // Timeouts, interruption and load errors are all caught below and lead to the default
            // head.
            Bitmap loaded = target.get(LOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            // The loaded bitmap belongs to Glide's pool, so a copy is drawn instead.
            return loaded.copy(Bitmap.Config.ARGB_8888, false);
        } catch (Exception e) {
            AppLog.i(TAG, "头像加载失败，使用默认头像: " + url);
            return drawDefaultHead(context, size);
        } finally {
            // Clearing the target lets Glide take back its pooled bitmap, which is why the copy is
            // needed.
            Glide.with(context).clear(target);
        }
    }

    private static Bitmap drawDefaultHead(Context context, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.icon_user_head);
        // When the drawable is missing, an empty transparent square is returned instead.
        if (drawable != null) {
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, size, size);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private static void writePng(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    public interface OnCallBack {
        void callBack();
    }
}
