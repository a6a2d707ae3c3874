/*
 * Routes tagged messages to the Android log and to one optional listener. The public level methods
 * d, i, w and e all funnel into show. show drops debug and info messages whose filter is disabled
 * but always prints WARN and ERROR. Printed entries get a header with the calling file, line,
 * short class and method, the current username when a controller and user exist, and the thread
 * name and id. The listener receives only the bare message.
 */
package com.garbevan.devel;

import android.util.Log;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.User;

/**
 * 共通ロガー
 */
public class PNLog {

    /**
     * A single static slot shared by all callers: setListener replaces any earlier listener, and
     * setting null stops forwarding.
     */
    private static PNLogListener listener;

    public static void setListener(PNLogListener listener) {
        PNLog.listener = listener;
    }

    public static void d(LogFilter filter, String message) {
        show(filter, message, Log.DEBUG);
    }

    public static void e(LogFilter filter, String message) {
        show(filter, message, Log.ERROR);
    }

    public static void e(LogFilter filter, Throwable tr) {
        show(filter, Log.getStackTraceString(tr), Log.ERROR);
    }

    public static void e(LogFilter filter, String message, Throwable tr) {
        // The message and the stack trace are joined into one entry, with the trace starting on
        // its own line.
        show(filter, message + "\n" + Log.getStackTraceString(tr), Log.ERROR);
    }

    public static void i(LogFilter filter, String message) {
        show(filter, message, Log.INFO);
    }

    private static void onWriteLog(String message) {
        if (listener != null) {
            // A newline is appended so the listener receives one line per message; with no
            // listener set, nothing is forwarded.
            listener.onWriteLog(message + "\n");
        }
    }
    
    private static void show(LogFilter filter, String message, int priority) {
        // Android priorities rise from DEBUG to ERROR, so this test lets w and e through even
        // though every filter is disabled.
        if (filter.IsEnabled() || priority >= Log.WARN) {
            StackTraceElement[] stackTrace = new Exception().getStackTrace();
            // Frame 0 is show, and frame 1 is the public level method. Index 2 is therefore the
            // code that called d, e, i or w. This holds only while show is reached through exactly
            // one such wrapper.
            StackTraceElement caller = stackTrace[2];

            StringBuffer info = new StringBuffer();
            info.append("[[");
            if (caller != null) {
                String fileName = caller.getFileName();
                String className = caller.getClassName();
                String methodName = caller.getMethodName();
                int lineNumber = caller.getLineNumber();
                info.append("FILE:" + fileName + ", " + "LINE:" + lineNumber + ", "
                        + "CLASS:" + simplifyClassName(className) + "." + methodName + ", ");
            }

            GarbevanController controller = GarbevanController.getInstance();
            if (controller != null && controller.getCurrentUser() != null) {
                User currentUser = controller.getCurrentUser();
                // セッションIDはログに出さない
                info.append("USER:" + currentUser.getUsername() + ", ");
            }
            info.append("THREAD:" + Thread.currentThread().getName() + "@" + android.os.Process.myTid());

            info.append("]]\n" + message);

            // The enum constant's name is the tag, e.g. "DASHBOARD".
            Log.println(priority, filter.toString(), info.toString());
            // The listener gets the message without the bracketed header.
            onWriteLog(message);
        }
    }

    private static String simplifyClassName(String className) {
        // 簡易クラス名取得（パッケージ名をそぎ落とす
        String[] classNames = className.split("\\.");
        // "com.garbevan.ui.DashboardActivity" gives "DashboardActivity"; a nested class keeps its
        // "$" suffix.
        return classNames[classNames.length - 1];
    }

    public static void w(LogFilter filter, String message) {
        show(filter, message, Log.WARN);
    }
}
