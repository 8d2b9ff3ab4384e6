/*
 * Static logging helper: each public level method stores the message as a Crashlytics key/value
 * and as a Crashlytics log entry at the matching android Log level, and the Throwable variants
 * also report the throwable. A separate private path writes formatted lines to a log file on
 * external storage. writeToFile fills a shared buffer, writes it through a lazily opened append
 * stream, and calls logRotate once the file passes 5 MB. Both file methods are synchronized on the
 * class because they share the stream, buffer and date formatter.
 */
package uk.co.beldanor.lib.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logging helper that forwards messages to Crashlytics.
 * It also contains a writer for logging output to a file.
 */
@SuppressWarnings("unused")
public class AmberLog {
    private static final int sMinumumLogLevel = Log.INFO;

    private static FileOutputStream fos = null;
    /**
     * SimpleDateFormat is not thread-safe, so it is only used inside the synchronized writer; its
     * pattern already ends with a tab.
     */
    private static DateFormat dtf = new SimpleDateFormat("[dd-MM-yyyy HH:mm]\t");
    private static File mFileLog = new File(Environment.getExternalStorageDirectory() + File.separator + "dmp_logcat.log");
    /**
     * Reused line buffer, cleared after each successful write so entries do not pile up.
     */
    private static StringBuilder mSb = new StringBuilder();

    enum LogType {V, D, I, W, E}

    /**
     * Shifts the rotated log files up by one index, dropping the oldest, and moves the current log to index 1.
     */
    private static synchronized void logRotate() throws IOException {
        File mFileLog5 = new File(Environment.getExternalStorageDirectory() + File.separator + "dmp_logcat_5.log");
        File mFileLog4 = new File(Environment.getExternalStorageDirectory() + File.separator + "dmp_logcat_4.log");
        File mFileLog3 = new File(Environment.getExternalStorageDirectory() + File.separator + "dmp_logcat_3.log");
        File mFileLog2 = new File(Environment.getExternalStorageDirectory() + File.separator + "dmp_logcat_2.log");
        File mFileLog1 = new File(Environment.getExternalStorageDirectory() + File.separator + "dmp_logcat_1.log");
        // Files are shifted from the oldest slot down so that no rename targets a file that still
        // exists: _5 is deleted, then _4 becomes _5, _3 becomes _4, and so on.
        if (mFileLog5.exists())
            mFileLog5.delete();
        if (mFileLog4.exists())
            mFileLog4.renameTo(mFileLog5);
        if (mFileLog3.exists())
            mFileLog3.renameTo(mFileLog4);
        if (mFileLog2.exists())
            mFileLog2.renameTo(mFileLog3);
        if (mFileLog1.exists())
            mFileLog1.renameTo(mFileLog2);
        if (mFileLog1.exists())
            mFileLog1.renameTo(mFileLog2);
        // The stream is closed before the current log is renamed to _1, and nulling it makes
        // writeToFile open a new, empty file on its next call.
        if (fos != null) {
            fos.close();
            fos = null;
        }
        if (mFileLog.exists())
            mFileLog.renameTo(mFileLog1);
    }

    private static synchronized void writeToFile(LogType pType, String tag, String msg, Throwable tr) {
        try {
            // The size is checked before writing, so a file can end slightly above 5,242,880 bytes
            // (5 * 1024 * 1024); a missing file has length 0 and does not trigger rotation.
            if (mFileLog.length() > 5 * 1024 * 1024L) logRotate();
            if (fos == null) fos = new FileOutputStream(mFileLog, true);
            // Line layout: the level letter, the bracketed timestamp with its trailing tab, then a
            // tab before the tag and another before the message; a null tag or message is left out
            // together with its tab.
            mSb.append(pType.toString());
            mSb.append(dtf.format(new Date(System.currentTimeMillis())));
            if (tag != null) mSb.append('\t').append(tag);
            if (msg != null) mSb.append('\t').append(msg);
            if (tr != null) {
                mSb.append("\t").append(tr.toString()).append(':');
                for (StackTraceElement trace : tr.getStackTrace())
                    mSb.append("\n\t").append(trace.toString());
            }
            mSb.append('\n');
            fos.write(mSb.toString().getBytes());
            fos.flush();
            mSb.setLength(0);
        } catch (IOException e) {
            // Write failures go to Crashlytics instead of reaching the caller.
            CrashlyticsWrapper.log(e);
        }
    }

    public static void v(String tag, String msg) {
        CrashlyticsWrapper.setString(tag, msg);
        CrashlyticsWrapper.log(Log.VERBOSE, tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        CrashlyticsWrapper.setString(tag, msg);
        CrashlyticsWrapper.log(Log.VERBOSE, tag, msg);
        CrashlyticsWrapper.log(tr);
    }

    public static void d(String tag, String msg) {
        CrashlyticsWrapper.setString(tag, msg);
        CrashlyticsWrapper.log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        CrashlyticsWrapper.setString(tag, msg);
        CrashlyticsWrapper.log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        CrashlyticsWrapper.setString(tag, msg);
        CrashlyticsWrapper.log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        CrashlyticsWrapper.setString(tag, msg);
        CrashlyticsWrapper.log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        CrashlyticsWrapper.setString(tag, msg);
        CrashlyticsWrapper.log(Log.ERROR, tag, msg);
        CrashlyticsWrapper.log(tr);
    }
}
