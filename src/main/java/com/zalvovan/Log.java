/*
 * Routes SDK text to logcat and the trace log. Each level method writes to android.util.Log only
 * while the configuration's useLog is on, then always passes the same text to trace, which keeps
 * it only while useTraceLog is on. The API and HTTP helpers format their messages in fixed shapes
 * at info level; a failed HTTP call logs at error level. sendGameLog logs its own call before
 * handing the data on.
 */
package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.util.Map;

/**
 * SDK log: text goes to logcat while useLog is on, and also to the trace log file while
 * useTraceLog is on. sendGameLog hands a game's own log to the log server.
 */
public final class Log {
    /**
     * Read on every message, so switching it affects only messages logged afterwards.
     */
    public static boolean useTraceLog = false;

    private Log() {
    }

    public static void d(String tag, String msg) {
        // useLog is looked up per message, so a configuration change applies at once.
        if (isLoggable()) {
            android.util.Log.d(tag, msg);
        }
        trace(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isLoggable()) {
            android.util.Log.e(tag, msg);
        }
        trace(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isLoggable()) {
            android.util.Log.i(tag, msg);
        }
        trace(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (isLoggable()) {
            android.util.Log.v(tag, msg);
        }
        trace(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isLoggable()) {
            android.util.Log.w(tag, msg);
        }
        trace(tag, msg);
    }

    public static void APICalled(String api, String parameter) {
        // A null parameter leaves only the name, for example APICalled("f()", null) logs "[Called]
        // f()".
        i("API", "[Called] " + api + (null == parameter ? "" : "\n" + parameter));
    }

    public static void APIReturn(String api, String returnValue) {
        i("API", "[Return] " + api + "\n" + returnValue);
    }

    public static void APICallback(String api, String callback) {
        i("API", "[Callback] " + api + "\n" + callback);
    }

    public static void HttpStart(int id, String method, String url, Map<String, String> headers, Object body) {
        i("HTTP", "[Start " + id + "] " + method + " " + url + "\nheaders : " + headers + "\nbody : " + body);
    }

    public static void HttpEndSuccess(int id, String method, String url, String body) {
        i("HTTP", "[Success " + id + "] " + method + " " + url + "\n" + body);
    }

    public static void HttpEndFail(int id, String method, String url, String error) {
        e("HTTP", "[Fail " + id + "] " + method + " " + url + "\n" + error);
    }

    public static void sendGameLog(int logId, int logDetailId, String pcSeq, Map<String, Object> logDesc) {
        APICalled("void Log.sendGameLog()", "logId : " + logId + "\nlogDetailId : " + logDetailId + "\npcSeq : " + pcSeq + "\nlogDesc : " + logDesc);
        LogImpl.getInstance().sendGameLog(logId, logDetailId, pcSeq, logDesc);
    }

    private static boolean isLoggable() {
        return ConfigurationImpl.getInstance().getUseLog();
    }

    private static void trace(String tag, String msg) {
        if (useTraceLog) {
            // Appends the calling-class information from LogImpl after the message.
            LogImpl.getInstance().addTraceLog(tag + " : " + msg + LogImpl.getInstance().getCallingClassInfo());
        }
    }
}
