/*
 * Static logging front end over android.util.Log. Each level method captures the current stack and
 * uses findCaller to take the caller's file, method and line from it. When arguments are given,
 * the message is formatted with String.format, then prefixed with that location. Plain methods use
 * the caller's file name as the tag and put method and line in the prefix. The WithTag variants
 * use the given tag and add the file name to the prefix.
 */
package app.pay.log;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class AppLog {
    /**
     * Off by default. Every logging method returns at once while this is false.
     */
    public static boolean enabled = false;
    public static int counter = 0;

    public static String buildMessage(CallerInfo caller, String pattern, Object... args) {
        final String messagePattern = args.length == 0 ? pattern : String.format(pattern, args);
        return new StringBuilder("[").append(caller.fileName).append(".").append(caller.methodName).append("():").append(caller.lineNumber).append("]").append(messagePattern).toString();
    }

    public static String buildLocation(CallerInfo caller, String pattern, Object... args) {
        final String messagePattern = args.length == 0 ? pattern : String.format(pattern, args);
        // Works like buildMessage but leaves out the file name, e.g. [run():40]paid 3, because
        // plain methods already use the file name as the log tag.
        return new StringBuilder("[").append(caller.methodName).append("():").append(caller.lineNumber).append("]").append(messagePattern).toString();
    }

    public static CallerInfo findCaller(StackTraceElement[] stackTrace) {
        final CallerInfo callerInfo = new CallerInfo();
        // index 1 is the method that called the logging method
        if (stackTrace.length > 1) {
            callerInfo.fileName = stackTrace[1].getFileName();
            if (null != callerInfo.fileName && callerInfo.fileName.endsWith(".java")) {
                // Drops the five-character suffix, so PayActivity.java becomes PayActivity.
                callerInfo.fileName = callerInfo.fileName.substring(0, callerInfo.fileName.length() - 5);
            }
            callerInfo.methodName = stackTrace[1].getMethodName();
            callerInfo.lineNumber = stackTrace[1].getLineNumber();
        }
        return callerInfo;
    }

    public static void verbose(String pattern, Object... args) {
        if (!enabled) {
            return;
        }

        // The Throwable is created inside verbose, so frame 0 is verbose itself and frame 1 is the
        // code that called it.
        final CallerInfo callerInfo = findCaller(new Throwable().getStackTrace());
        final String message = buildLocation(callerInfo, pattern, args);
        final long time = System.currentTimeMillis();
        final LinkedBlockingQueue<Object> queue = LogBuffer.queue;
        Log.v(callerInfo.fileName, message);
    }

    public static void debug(String pattern, Object... args) {
        if (!enabled) {
            return;
        }

        final CallerInfo callerInfo = findCaller(new Throwable().getStackTrace());
        final String message = buildLocation(callerInfo, pattern, args);
        final long time = System.currentTimeMillis();
        final LinkedBlockingQueue<Object> queue = LogBuffer.queue;
        Log.d(callerInfo.fileName, message);
    }

    public static void error(String pattern, Object... args) {
        if (!enabled) {
            return;
        }

        final CallerInfo callerInfo = findCaller(new Throwable().getStackTrace());
        final String message = buildLocation(callerInfo, pattern, args);
        final long time = System.currentTimeMillis();
        final LinkedBlockingQueue<Object> queue = LogBuffer.queue;
        Log.e(callerInfo.fileName, message);
    }

    public static void logThrowable(Throwable throwable) {
        if (!enabled) {
            return;
        }
        // findCaller reads the given throwable's own trace here, so frame 1 is the caller of the
        // method where that throwable was created, not the caller of logThrowable. The message is
        // empty and the throwable itself is logged.
        final CallerInfo callerInfo = findCaller(throwable.getStackTrace());
        final long time = System.currentTimeMillis();
        final LinkedBlockingQueue<Object> queue = LogBuffer.queue;
        Log.e(callerInfo.fileName, "", throwable);
    }

    public static void info(String pattern, Object... args) {
        if (!enabled) {
            return;
        }

        final CallerInfo callerInfo = findCaller(new Throwable().getStackTrace());
        final String message = buildLocation(callerInfo, pattern, args);
        final long time = System.currentTimeMillis();
        final LinkedBlockingQueue<Object> queue = LogBuffer.queue;
        Log.i(callerInfo.fileName, message);
    }

    public static void debugWithTag(String tag, String pattern, Object... args) {
        if (!enabled) {
            return;
        }

        final CallerInfo callerInfo = findCaller(new Throwable().getStackTrace());
        // The tag here comes from the caller's argument, so buildMessage puts the file name into
        // the text instead.
        final String message = buildMessage(callerInfo, pattern, args);
        final long time = System.currentTimeMillis();
        final LinkedBlockingQueue<Object> queue = LogBuffer.queue;
        Log.d(tag, message);
    }

    public static void errorWithTag(String tag, String pattern, Object... args) {
        if (!enabled) {
            return;
        }

        final CallerInfo callerInfo = findCaller(new Throwable().getStackTrace());
        final String message = buildMessage(callerInfo, pattern, args);
        final long time = System.currentTimeMillis();
        final LinkedBlockingQueue<Object> queue = LogBuffer.queue;
        Log.e(tag, message);
    }

    public static void infoWithTag(String tag, String pattern, Object... args) {
        if (!enabled) {
            return;
        }

        final CallerInfo callerInfo = findCaller(new Throwable().getStackTrace());
        final String message = buildMessage(callerInfo, pattern, args);
        final long time = System.currentTimeMillis();

        final LinkedBlockingQueue<Object> queue = LogBuffer.queue;
        Log.i(tag, message);
    }

    /**
     * Location of one log call, read from a single stack frame; it is filled only by findCaller.
     */
    public static class CallerInfo {
        public String fileName;
        public String methodName;
        public int lineNumber;
    }
}
