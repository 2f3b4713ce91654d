/*
 * Wraps android.util.Log behind one global switch and splits long messages into chunks of at most
 * 3072 characters, each logged as its own entry with the same tag and level. Null or short
 * messages pass straight through.
 */
package com.mimerex.jieyou.utils;

import android.util.Log;

public class AppLog {

    /**
     * Defaults to false, so nothing is logged until a caller sets it to true.
     */
    public static boolean LOGGING;
    /**
     * Chunk size in characters, kept under the length at which logcat cuts a single entry.
     */
    private static int MAX_LENGTH = 3072;

    public static void i(String tag, String msg, Throwable tr) {
        if (LOGGING) {
            // Example: a 7000-character message logs 3072, then 3072, and the loop leaves 856 for
            // the final call. The throwable goes with every chunk, so its stack trace prints once
            // per chunk.
            if (msg != null && msg.length() > MAX_LENGTH) {
                while (msg.length() > MAX_LENGTH) {
                    Log.i(tag, msg.substring(0, MAX_LENGTH), tr);
                    msg = msg.substring(MAX_LENGTH);
                }
                Log.i(tag, msg, tr);
            } else
                Log.i(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (LOGGING) {
            // Same splitting as the throwable version, without a trace.
            if (msg != null && msg.length() > MAX_LENGTH) {
                while (msg.length() > MAX_LENGTH) {
                    Log.i(tag, msg.substring(0, MAX_LENGTH));
                    msg = msg.substring(MAX_LENGTH);
                }
                Log.i(tag, msg);
            } else
                Log.i(tag, msg);
        }
    }

    /**
     * Debug-level copy of the same chunking.
     */
    public static void d(String tag, String msg) {
        if (LOGGING) {
            if (msg != null && msg.length() > MAX_LENGTH) {
                while (msg.length() > MAX_LENGTH) {
                    Log.d(tag, msg.substring(0, MAX_LENGTH));
                    msg = msg.substring(MAX_LENGTH);
                }
                Log.d(tag, msg);
            } else
                Log.d(tag, msg);
        }
    }

    /**
     * Error-level copy of the same chunking.
     */
    public static void e(String tag, String msg) {
        if (LOGGING) {
            if (msg != null && msg.length() > MAX_LENGTH) {
                while (msg.length() > MAX_LENGTH) {
                    Log.e(tag, msg.substring(0, MAX_LENGTH));
                    msg = msg.substring(MAX_LENGTH);
                }
                Log.e(tag, msg);
            } else
                Log.e(tag, msg);
        }
    }

    /**
     * Warning-level copy of the same chunking.
     */
    public static void w(String tag, String msg) {
        if (LOGGING) {
            if (msg != null && msg.length() > MAX_LENGTH) {
                while (msg.length() > MAX_LENGTH) {
                    Log.w(tag, msg.substring(0, MAX_LENGTH));
                    msg = msg.substring(MAX_LENGTH);
                }
                Log.w(tag, msg);
            } else
                Log.w(tag, msg);
        }
    }

}
