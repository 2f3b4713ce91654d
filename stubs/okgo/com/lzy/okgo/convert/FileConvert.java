/*
 * Streams the body into the chosen file in 8 KB chunks, replacing any file of that name, and
 * closes the response even on failure. When the Content-Disposition header has no filename=, the
 * name falls back to the URL's last path segment, then to a time-stamped name.
 */
package com.lzy.okgo.convert;

import android.content.Context;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Stand-in for OkGo's FileConvert: saves the response body to a file. Without a folder it uses
 * the app's external files "download" folder (cache dir if there is none); without a name it
 * takes the Content-Disposition filename or the last URL path segment.
 */
public class FileConvert implements Converter<File> {

    private String folder;
    private String fileName;

    public FileConvert() {
        this(null, null);
    }

    public FileConvert(String fileName) {
        this(null, fileName);
    }

    public FileConvert(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        File dir = folder == null || folder.isEmpty() ? defaultFolder() : new File(folder);
        if (!dir.exists() && !dir.mkdirs()) throw new java.io.IOException("cannot create " + dir);
        String name = fileName == null || fileName.isEmpty() ? nameOf(response) : fileName;
        File file = new File(dir, name);
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            out.close();
            response.close();
        }
        return file;
    }

    private static File defaultFolder() {
        Context context = OkGo.getInstance().getContext();
        if (context == null) return new File(System.getProperty("java.io.tmpdir"), "download");
        File external = context.getExternalFilesDir("download");
        return external != null ? external : new File(context.getCacheDir(), "download");
    }

    private static String nameOf(okhttp3.Response response) {
        String disposition = response.header("Content-Disposition");
        if (disposition != null) {
            int i = disposition.indexOf("filename=");
            if (i >= 0) {
                String name = disposition.substring(i + 9).replace("\"", "").trim();
                int end = name.indexOf(';');
                if (end >= 0) name = name.substring(0, end).trim();
                if (!name.isEmpty()) return name;
            }
        }
        java.util.List<String> segments = response.request().url().pathSegments();
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        return last.isEmpty() ? "download_" + System.currentTimeMillis() : last;
    }
}
