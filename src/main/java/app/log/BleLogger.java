/*
 * Writes debug, info and error lines to the Android log, each boxed by formatMessage and followed
 * by a bracket suffix, but only while the static logEnabled flag is on. The flag is shared by
 * every instance, so calling setLogEnabled on any one turns logging on or off for all.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

public class BleLogger implements Logger {
    public static boolean logEnabled = false;

    public String tag = "BleSDK::";

    public static BleLogger instance;

    public BleLogger() {
    }

    public BleLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Lazily creates one shared logger with the default tag, and checks instance again inside the
     * lock so that two racing threads create only one.
     */
    public static BleLogger getInstance() {
        if (instance == null) {
            synchronized (BleLogger.class) {
                if (instance == null) {
                    instance = new BleLogger("BleSDK::");
                }
            }
        }
        return instance;
    }

    public static String formatStackTrace(StackTraceElement stackTraceElement) {
        // The element is not read; only an empty bracket pair is produced.
        StringBuilder msgBuilder = new StringBuilder();

        msgBuilder.append("[");
        msgBuilder.append(" ] ");

        return msgBuilder.toString();
    }

    public void setLogEnabled(boolean logEnabled) {
        BleLogger.logEnabled = logEnabled;
    }

    public void debug(String tag, String msg) {
        if (logEnabled) {
            StackTraceElement currentStackElement = Thread.currentThread().getStackTrace()[3];
            // A null or empty tag falls back to this logger's own tag.
            Log.d(TextUtils.isEmpty(tag) ? this.tag : tag, formatMessage(msg) + formatStackTrace(currentStackElement));
        }
    }

    public void info(String tag, String msg) {
        if (logEnabled) {
            StackTraceElement currentStackElement = Thread.currentThread().getStackTrace()[3];
            Log.i(TextUtils.isEmpty(tag) ? this.tag : tag, formatMessage(msg) + formatStackTrace(currentStackElement));
        }
    }

    public void error(String tag, String msg) {
        if (logEnabled) {
            StackTraceElement currentStackElement = Thread.currentThread().getStackTrace()[3];
            Log.e(TextUtils.isEmpty(tag) ? this.tag : tag, formatMessage(msg) + formatStackTrace(currentStackElement));
        }
    }

    /**
     * Example: the message "hi" gives a space and a newline, a top border line, then "║ hi", then
     * a bottom border with no trailing newline.
     */
    public final String formatMessage(String msg) {
        StringBuilder msgBuilder = new StringBuilder();

        msgBuilder.append(" \n");
        msgBuilder.append("╔════\n");
        msgBuilder.append("║ ").append(msg).append("\n");
        msgBuilder.append("╚═══");

        return msgBuilder.toString();
    }
}
