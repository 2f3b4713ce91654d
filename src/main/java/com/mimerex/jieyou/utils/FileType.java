/*
 * Identifies a file's type as a lowercase name without a dot, first from the file's leading bytes
 * and otherwise from the last suffix of its path. getFileType reads at most 12 bytes through
 * getTypeByHeader, and only when that gives nothing does getSuffix parse the path.
 * getImageFileType is the same call.
 */
package com.mimerex.jieyou.utils;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 文件类型判断：先读文件头识别，识别不出时取文件后缀
 */
public class FileType {

    /**
     * 图片文件的后缀（小写，不带点），如 "jpg"、"png"
     */
    public static String getImageFileType(String path) {
        return getFileType(path);
    }

    /**
     * 文件类型（小写，不带点）。The file header decides for the common image and video formats
     * (jpg, png, gif, bmp, webp, heic, mp4); otherwise the name's suffix is used, and "" when the
     * name has none.
     */
    public static String getFileType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String type = getTypeByHeader(path);
        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        return getSuffix(path);
    }

    private static String getSuffix(String path) {
        // A dot before the last slash belongs to a directory, so "/a.b/file" gives "", and a
        // trailing dot also gives ""; "/x/photo.JPG" gives "jpg".
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        int dot = path.lastIndexOf('.');
        if (dot <= slash || dot == path.length() - 1) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    private static String getTypeByHeader(String path) {
        byte[] head = new byte[12];
        int read;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // One read can return fewer than 12 bytes, or -1 for an empty file; each check below
            // tests read first, so short files never match on the unfilled zero bytes.
            read = in.read(head);
        } catch (IOException e) {
            // A missing or unreadable file falls back to the path suffix.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (read >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return "jpg";
        }
        if (read >= 8 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (read >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        // Files whose bytes 4 to 7 spell "ftyp" share one container layout; the four-byte brand
        // after it separates the HEIC and HEIF brands from the rest, which are all reported as
        // mp4.
        if (read >= 12 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
            String brand = new String(head, 8, 4);
            if (brand.startsWith("hei") || brand.startsWith("hev") || brand.equals("mif1") || brand.equals("msf1")) {
                return "heic";
            }
            return "mp4";
        }
        return null;
    }
}
