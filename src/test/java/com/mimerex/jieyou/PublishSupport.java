/*
 * Builds the device media state the publish tests read: an in-memory SQLite provider registered
 * under the MediaStore authority, real image files and byte-filled video files under external
 * storage with rows inserted through the content resolver, and shadow data so
 * MediaMetadataRetriever and MediaExtractor agree on durations, frames and samples.
 * installMediaStore must run before addPhoto or addVideo, because their inserts assert that the
 * resolver returned a Uri. The video's length on disk, the retriever's frames and the extractor's
 * samples all follow SAMPLE, one kilobyte per second. The other helpers tap list rows and read
 * posts and stored objects from the server's store under its lock.
 */
package com.mimerex.jieyou;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's photos and videos for the publish tests: files in external storage registered in a
 * MediaStore (a small SQLite-backed provider under the "media" authority), storage permissions
 * granted, and the video facts MediaMetadataRetriever and MediaExtractor would read (Robolectric decodes no video).
 */
final class PublishSupport {

    /**
     * Only static helpers live here, so nothing is instantiated.
     */
    private PublishSupport() {
    }

    /** MediaStore's provider as the picker queries it: images and video tables, SQL selection. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created in onCreate and held per provider instance, so each registration starts with an
         * empty library.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create with a null factory gives a memory-backed database, so there
            // is no file to clean up between tests.
            db = SQLiteDatabase.create(null);
            // Both tables share one column set, so either can be queried with the same projection;
            // the autoincrement _id becomes the id appended to the inserted Uri.
            String columns = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT, width INTEGER,"
                    + " height INTEGER, _size INTEGER, duration INTEGER, datetaken INTEGER, date_modified INTEGER)";
            db.execSQL("CREATE TABLE images " + columns);
            db.execSQL("CREATE TABLE video " + columns);
            return true;
        }

        /**
         * Any Uri whose path segments include "video", as the video media content Uri's do,
         * reaches the video table; every other Uri falls to images.
         */
        private static String table(Uri uri) {
            return uri.getPathSegments().contains("video") ? "video" : "images";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Selection, arguments and sort order reach SQLite unchanged, with no grouping, so the
            // picker's own SQL runs as written.
            return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row id from db.insert is appended to the request Uri; the third image inserted,
            // for example, yields an image Uri ending in /3.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete(table(uri), selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return db.update(table(uri), values, selection, selectionArgs);
        }
    }

    /** Storage permissions granted and an empty media library. */
    static void installMediaStore() {
        // Granting both read and write lets the app's storage permission checks pass with no
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering under MediaStore.AUTHORITY makes resolver calls on media Uris reach the
        // tables above.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The folder is created under the external storage root when absent; an existing folder is
     * used as it is.
     */
    private static File file(String folder, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        return new File(dir, name);
    }

    /** A real PNG or JPEG (by the name's extension) of the given size, registered as taken at {@code takenMs}. */
    static String addPhoto(String folder, String name, int width, int height, long takenMs) throws IOException {
        File f = file(folder, name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Each pixel's colour depends on its position and the name's hash, masked to 24
                // RGB bits, so files with different names differ in content.
                image.setRGB(x, y, (x * 7 + y * 13 + name.hashCode()) & 0xffffff);
            }
        }
        // Any name not ending in ".png" is encoded as JPEG and registered with the matching
        // mime_type.
        boolean png = name.endsWith(".png");
        ImageIO.write(image, png ? "png" : "jpeg", f);
        ContentValues values = new ContentValues();
        values.put("_data", f.getAbsolutePath());
        values.put("mime_type", png ? "image/png" : "image/jpeg");
        values.put("width", width);
        values.put("height", height);
        // The size is read after encoding, so it matches the file's real length.
        values.put("_size", f.length());
        values.put("datetaken", takenMs);
        // datetaken is in milliseconds and date_modified in seconds: a takenMs of 90500 gives 90
        // after integer division.
        values.put("date_modified", takenMs / 1000);
        // A null Uri means no provider answered the insert, as happens when installMediaStore has
        // not run.
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        return f.getAbsolutePath();
    }

    /**
     * An mp4 file of opaque bytes, a kilobyte a second, registered with its duration and size;
     * MediaMetadataRetriever reports the duration and gives a frame of the video's size at 0 and at each second.
     */
    static String addVideo(String folder, String name, long durationMs, int width, int height, long takenMs)
            throws IOException {
        File f = file(folder, name);
        // Only whole seconds count: 2500 ms writes 2 * 1024 = 2048 bytes, and anything under 1000
        // ms writes an empty file.
        byte[] bytes = new byte[(int) (durationMs / 1000 * SAMPLE)];
        // Seeding with the name's hash makes the same name give the same bytes on every run.
        new Random(name.hashCode()).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        ContentValues values = new ContentValues();
        values.put("_data", f.getAbsolutePath());
        values.put("mime_type", "video/mp4");
        values.put("width", width);
        values.put("height", height);
        values.put("_size", f.length());
        values.put("duration", durationMs);
        values.put("datetaken", takenMs);
        values.put("date_modified", takenMs / 1000);
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));
        String path = f.getAbsolutePath();
        // The retriever takes its duration from this metadata, not from the file, so it matches
        // the registered duration.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        // Frames go at every whole second in microseconds, up to and including the duration: 2500
        // ms gives blank frames at 0, 1000000 and 2000000.
        for (long us = 0; us <= durationMs * 1000; us += 1000000) {
            ShadowMediaMetadataRetriever.addFrame(path, us, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }
        return path;
    }

    /** A second of video in bytes: addVideo writes one for each second, VideoExtractor reads one as a sample. */
    static final int SAMPLE = 1024;

    /**
     * MediaExtractor over a video written by addVideo: one video track whose samples are the file's
     * kilobytes, one a second, each a key frame.
     */
    @Implements(MediaExtractor.class)
    public static class VideoExtractor {
        /**
         * The whole file, loaded by setDataSource; every read below indexes into it, so
         * setDataSource has to come first.
         */
        private byte[] data;
        /**
         * Index of the current one-second sample, set by seekTo and stepped by advance.
         */
        private int sample;

        @Implementation
        protected void setDataSource(String path) throws IOException {
            data = Files.readAllBytes(new File(path).toPath());
        }

        @Implementation
        protected int getTrackCount() {
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            // The format is the same whatever addVideo was given; KEY_MAX_INPUT_SIZE of SAMPLE
            // tells callers that a one-kilobyte buffer holds any sample.
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", 64, 36);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, SAMPLE);
            return format;
        }

        /**
         * The single track is read whatever index is selected.
         */
        @Implementation
        protected void selectTrack(int index) {
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Truncates to whole seconds and ignores the mode: 2700000 us lands on sample 2, which
            // starts at byte 2048.
            sample = (int) (timeUs / 1000000);
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // With 2048 bytes, sample 1 gives 1024 while sample 2 gives 0, so -1 is returned as
            // the end of the data.
            int size = Math.min(SAMPLE, data.length - sample * SAMPLE);
            if (size <= 0) {
                return -1;
            }
            // The sample is written at offset, then flip and position(offset) leave the caller's
            // view spanning exactly offset to offset plus size.
            buffer.clear().position(offset);
            buffer.put(data, sample * SAMPLE, size).flip().position(offset);
            return size;
        }

        @Implementation
        protected long getSampleTime() {
            // Time follows the index at one second per sample, so sample 3 reports 3000000 us.
            return sample * 1000000L;
        }

        @Implementation
        protected int getSampleTrackIndex() {
            return 0;
        }

        @Implementation
        protected int getSampleFlags() {
            // Every sample is reported as a key frame, so any seek point can start a cut.
            return MediaExtractor.SAMPLE_FLAG_SYNC;
        }

        @Implementation
        protected boolean advance() {
            // Steps first, then reports whether the new index still starts inside the data: with
            // 2048 bytes, 0 to 1 gives true and 1 to 2 gives false.
            return ++sample * SAMPLE < data.length;
        }
    }

    /** A tap on the row at {@code position} of a laid-out list. */
    static void tapRow(RecyclerView list, int position) {
        // Scrolling only takes effect on a later layout pass, so each poll scrolls, idles 100 ms
        // and checks for a bound holder.
        JobSupport.idleUntil("row " + position, () -> {
            list.scrollToPosition(position);
            JobSupport.idle(100);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // The holder is looked up again after the wait, which ends only once it exists.
        JobSupport.click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    static void tap(View view) {
        JobSupport.click(view);
    }

    /** The posts {@code userId} has on the server, oldest first. */
    static List<Store.Blog> blogsOf(String userId) {
        // Matches are copied into a new list under the store's lock, so callers can iterate after
        // the lock is released.
        synchronized (StandInServer.STORE) {
            List<Store.Blog> list = new java.util.ArrayList<>();
            for (Store.Blog b : StandInServer.STORE.blogs.values()) {
                if (b.userId.equals(userId)) {
                    list.add(b);
                }
            }
            return list;
        }
    }

    static JsonArray media(Store.Blog blog) {
        // The blog's media JSON must be a top-level array, or getAsJsonArray throws.
        return JsonParser.parseString(blog.blogMediaJson).getAsJsonArray();
    }

    static String s(JsonObject o, String key) {
        // A missing key and an explicit JSON null both give null; any other value is read as a
        // string.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** The object stored in OSS under {@code key}, or null. */
    static byte[] ossObject(String key) {
        // Read under the store's lock; an unknown key gives null.
        synchronized (StandInServer.STORE) {
            Store.OssObject o = StandInServer.STORE.objects.get(key);
            return o == null ? null : o.data;
        }
    }
}
