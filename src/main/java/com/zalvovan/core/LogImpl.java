/*
 * Builds game and platform log records as parameter maps and passes them to LogManager, through
 * addGameLogData or, when given a context, saveGameLogData. Game logs are first handed to each
 * registered ILogEvent listener. The class also appends a time-stamped trace log to a file in the
 * app's files directory; the file can be read back whole, or deleted by writing empty text.
 * getCallingClassInfo formats the class, method and line of a caller for log messages.
 */
package com.zalvovan.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.log.LogManager;
import com.zalvovan.plugin.ILogEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Log implements.
 * @hide
 */
public class LogImpl {

    /**
     * File name under getFilesDir(); it is also used as the log tag when a read finds no file.
     */
    private final String TRACE_LOG_FILE_NAME = "traceLog";

    /**
     * Get instance
     * @return Instance
     */
    public static LogImpl getInstance() {
        return LogImplHolder.instance;
    }

    /**
     * Time-only stamp such as "14:05:09"; the formatter is shared, so addTraceLog is synchronized
     * around its use.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Constructor
     */
    LogImpl() {
    }

    /**
     * Only sendGameLog calls these listeners, in registration order; a listener added twice is
     * called twice.
     */
    private List<ILogEvent> logEvents = new ArrayList<>();
    /**
     * Add log event
     * @param event Log event
     */
    public void addLogEvent(ILogEvent event) {
        logEvents.add(event);
    }

    /**
     * Send game log
     * @param logId Log ID
     * @param logDetailId Log detail id
     * @param pcSeq PC sequence
     * @param logDesc Log description
     */
    public void sendGameLog(int logId, int logDetailId, String pcSeq, Map<String, Object> logDesc) {
        // A null description becomes an empty map, so listeners and the I_LogDes entry always
        // receive a map.
        if (null == logDesc) {
            logDesc = new HashMap<>();
        }

        // Listeners get the same map that goes into the record, so any changes they make to it are
        // carried into the record.
        for (ILogEvent event : logEvents) {
            event.onLog(logId, logDetailId, logDesc);
        }

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("I_LogId", logId);
        parameter.put("I_LogDetailId", logDetailId);
        parameter.put("I_PCSeq", pcSeq);
        parameter.put("I_GameCode", ConfigurationImpl.getInstance().getGameCode());
        parameter.put("I_LogDes", logDesc);

        LogManager.getInstance().addGameLogData(parameter);
    }

    /**
     * Send platform log
     * @param logId Log ID
     * @param logDetailId Log detail id
     * @param logDesc Log description
     */
    public void sendPlatformLog(int logId, int logDetailId, Map<String, Object> logDesc) {
        if (null == logDesc) {
            logDesc = new HashMap<>();
        }

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("I_LogId", logId);
        parameter.put("I_LogDetailId", logDetailId);
        // Platform records use a fixed PC sequence of "0" and a fixed game code instead of the
        // configured one, and no listeners are called.
        parameter.put("I_PCSeq", "0");
        parameter.put("I_GameCode", "netmarbles");
        parameter.put("I_LogDes", logDesc);

        LogManager.getInstance().addGameLogData(parameter);
    }

    /**
     * Save platform log
     * @param context Context
     * @param logId Log ID
     * @param logDetailId Log detail id
     * @param logDesc Log description
     */
    public void savePlatformLog(Context context, int logId, int logDetailId, Map<String, Object> logDesc) {
        if (null == logDesc) {
            logDesc = new HashMap<>();
        }

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("I_LogId", logId);
        parameter.put("I_LogDetailId", logDetailId);
        parameter.put("I_PCSeq", "0");
        parameter.put("I_GameCode", "netmarbles");
        parameter.put("I_LogDes", logDesc);

        // Builds the same record as sendPlatformLog, but hands it to saveGameLogData with the
        // caller's context.
        LogManager.getInstance().saveGameLogData(context, parameter);
    }

    public synchronized void addTraceLog(String text) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            android.util.Log.w("TraceLog", "context is null");
            return ;
        }

        Date date = new Date();
        // Prefixes two newlines and the time, so "login" is appended as "\n\n14:05:09 login".
        text = "\n\n" + simpleDateFormat.format(date) + " " + text;
        writeTraceLog(context, text);
    }

    /**
     * Write trace log
     * @param context Context
     * @param text String to write
     */
    public void writeTraceLog(Context context, String text) {
        File traceLogFile = new File(context.getFilesDir(), TRACE_LOG_FILE_NAME);

        // Null or empty text deletes the file instead of writing to it.
        if (TextUtils.isEmpty(text)) {
            if (traceLogFile.exists()) {
                traceLogFile.delete();
            }
            return ;
        }

        try {
            // Opens the file in append mode, so each call adds to the end; the inner finally
            // closes the stream even if the write fails.
            FileOutputStream fos = new FileOutputStream(traceLogFile, true);
            try {
                fos.write(text.getBytes("UTF-8"));
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read trace log
     * @param context Context
     * @return Read string
     */
    public String readTraceLog(Context context) {
        String text = null;
        File traceLogFile = new File(context.getFilesDir(), TRACE_LOG_FILE_NAME);

        if (!traceLogFile.exists()) {
            com.zalvovan.Log.v(TRACE_LOG_FILE_NAME, "traceLog is not exits");
            return text;
        }

        try {
            FileInputStream fis = new FileInputStream(traceLogFile);
            // The buffer is sized from the file length and filled by one read, then decoded as
            // UTF-8; any exception makes the method return null.
            byte[] buffer = new byte[(int) traceLogFile.length()];
            try {
                fis.read(buffer);
            } finally {
                fis.close();
            }
            text = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            text = null;
        }

        return text;
    }

    /**
     * Get function call stack info.
     * @return Call stack string
     */
    public String getCallingClassInfo() {
        // Index 0 is this method and index 1 is its caller, so index 2 is the method that called
        // that caller.
        StackTraceElement[] array = new Throwable().fillInStackTrace().getStackTrace();
        String callingClassName = " [unknown]";
        if (3 <= array.length) {
            callingClassName = array[2].getClassName();
            callingClassName = " [" + callingClassName.substring(callingClassName.lastIndexOf(".") + 1)
                    + "." + array[2].getMethodName() + "() : " + array[2].getLineNumber() + "]";
        }
        return callingClassName;
    }
}
