/*
 * Small file helpers: existence and size checks that treat empty paths and directories as absent,
 * and a buffered copy. copyFile creates the target's parent directories, streams in 64 KB chunks,
 * and deletes the target when any step fails; closeQuietly closes both streams without throwing.
 */
package com.mimerex.jieyou.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 本地是否存在该文件（路径为空、是目录或网络地址时为 false）
     */
    public static boolean haveFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // isFile excludes directories, so a path to a folder returns false even though it exists.
        return file.exists() && file.isFile();
    }

    /**
     * 文件大小（字节），文件不存在时为 "0"
     */
    public static String getFileSizeB(String path) {
        if (TextUtils.isEmpty(path)) {
            return "0";
        }
        File file = new File(path);
        // isFile is false for both missing files and directories, so both give "0".
        if (!file.isFile()) {
            return "0";
        }
        return String.valueOf(file.length());
    }

    /**
     * 复制文件，目标文件的目录不存在时先创建；目标已存在时覆盖。A failed copy removes the partly
     * written target, so haveFile(target) stays false.
     */
    public static void copyFile(File source, File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        boolean ok = false;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // ok becomes true only after the last chunk is written and flushed; any exception
            // before it, caught or not, leaves ok false so finally deletes the partial target.
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed before the delete, so no open handle holds the target while
            // it is removed.
            closeQuietly(in);
            closeQuietly(out);
            if (!ok) {
                target.delete();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
