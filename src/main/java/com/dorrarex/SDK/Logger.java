/*
 * Each public method passes its level to log, which formats the message, appends any stack trace,
 * writes the line to android.util.Log and then gives the listener the tag and line joined by a
 * colon. The listener is a single static slot: each setLogProcListener replaces it, and null
 * clears it.
 */
package com.dorrarex.SDK;

import android.util.Log;

/**
 * The SDK's log: each line goes to android.util.Log and to the app's LogProcListener with its
 * level. The message is a format only when arguments are given.
 */
public final class Logger {
    private static LogProcListener logProcListener;

    public static void setLogProcListener(LogProcListener listener) {
        logProcListener = listener;
    }

    public static void debug(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, null, args);
    }

    public static void info(String tag, String msg, Object... args) {
        log(Log.INFO, tag, msg, null, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        log(Log.WARN, tag, msg, null, args);
    }

    public static void error(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, msg, null, args);
    }

    public static void logException(String tag, String msg, Throwable throwable, Object... args) {
        log(Log.ERROR, tag, msg, throwable, args);
    }

    private static void log(int level, String tag, String msg, Throwable throwable, Object[] args) {
        // Without arguments the message is printed as is, so a percent sign in it is left alone;
        // with arguments String.format throws when the format does not match them.
        String line = args.length > 0 ? String.format(msg, args) : msg;
        if (throwable != null) {
            line += "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(level, tag, line);
        // Read once into a local so a concurrent setLogProcListener(null) cannot clear it between
        // the null check and the call.
        LogProcListener listener = logProcListener;
        if (listener != null) {
            listener.onLogMessage(tag + ": " + line, level);
        }
    }
}
