/*
 * Appends each log line to a per-day file in a "log" folder under the app's files directory;
 * debug, info and error differ only in the one-letter level they write. The only logcat output is
 * an error when init has not set logPath, in which case the line is dropped. Each call opens,
 * writes and closes the file, so the class keeps no open stream.
 */
package com.ixtelor.ruankao.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A utility class for write log to file.
 */

public class LogToFile {

    /**
     * The day pattern names the file, so a new file begins each day; timeFormat stamps each line.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static String logPath;

    private static String TAG = "LogUtil";

    /**
     * Points logPath at the "log" folder of the app's own files. Call it before anything logs.
     */
    public static void init(Context context) {
        logPath = context.getFilesDir().getAbsolutePath() + "/log";
    }

    private static void log(char level, String tag, String msg) {
        writeToFile(level, tag, msg);
    }

    public static void debug(String tag, String msg) {
        log('d', tag, msg);
    }

    public static void info(String tag, String msg) {
        log('i', tag, msg);
    }

    public static void error(String tag, String msg) {
        log('e', tag, msg);
    }

    /**
     * A debug call with tag "WelcomeActivity" writes the timestamp, "d", the tag and the message
     * separated by spaces, followed by a newline.
     */
    private static void writeToFile(char type, String tag, String msg) {
        if (logPath == null) {
            Log.e(TAG, "logPath == null ，未初始化LogToFile");
            return;
        }
        String fileNamePath = logPath + "/" + "log_" + dateFormat.format(new Date()) + ".log";
        String log = timeFormat.format(new Date()) + " " + type + " " + tag + " " + msg + "\n";
        File path = new File(logPath);
        // Creates the folder on first use, including any missing parents; a failed mkdirs surfaces
        // only as the exception caught below.
        if (!path.exists()) {
            path.mkdirs();
        }

        FileOutputStream fos;
        BufferedWriter bw = null;
        try {
            // Append mode keeps earlier entries of the same day; I/O failures are printed and
            // swallowed rather than passed to the caller.
            fos = new FileOutputStream(fileNamePath, true);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write(log);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // bw stays null when opening the stream failed; closing it flushes the buffered line
            // and closes the underlying stream.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ioe2) {
                    ioe2.printStackTrace();
                }
            }
        }
    }

}
