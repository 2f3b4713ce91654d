/*
 * Computes the MD5 of a file's contents by streaming it through MessageDigest in 64 KiB chunks,
 * then hex-encodes the 16-byte digest into 32 characters; a missing algorithm or a read error is
 * printed and turned into "".
 */
package com.mimerex.jieyou.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具
 */
public class Md5Util {

    /**
     * 文件的 MD5，32 位小写十六进制；文件不可读时为 ""
     */
    public static String getFileMD5(File file) {
        // isFile rejects both directories and missing paths, so they return "" before any stream
        // is opened.
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[64 * 1024];
            int len;
            // The last chunk is usually partial, so update takes only the len bytes that read
            // actually filled.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] bytes = digest.digest();
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The high nibble goes first, and masking drops sign extension, e.g. byte -1 gives
                // "ff".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed on both success and failure.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
