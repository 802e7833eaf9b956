/*
 * Records uncaught exceptions before passing them on. getInstance gives one shared handler. init
 * stores the application context and the next handler, then installs this one as the default. When
 * a thread dies, uncaughtException builds a text report, writes it to a file named by the time and
 * uploads it. Errors in those steps are swallowed so the original exception still reaches the next
 * handler.
 */
package com.lanvanix.alock.firebase;

import android.content.Context;

import com.lanvanix.alock.common.constant.CrashReportConfig;
import com.lanvanix.alock.firebase.viistep.StatisticsTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The uncaught-exception hook of the main process. A crash is written to a log file under
 * CrashReportConfig.LOG_PATH and sent as a protocol 41 statistics record, then handed on to the
 * handler given to init, or else to the default handler that was in place before.
 */
public class FirebaseCrashHandler implements Thread.UncaughtExceptionHandler {

    private static FirebaseCrashHandler sInstance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mNextHandler;

    public static synchronized FirebaseCrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashHandler();
        }
        return sInstance;
    }

    /**
     * Installs this handler as the default one.
     *
     * @param handler where crashes go after being recorded; null for the previous default
     */
    public void init(Context context, Thread.UncaughtExceptionHandler handler) {
        // The application context is kept, where there is one, so that a handler living as long as
        // the process holds no shorter-lived context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A repeated init leaves the chain as it was, so the handler never passes crashes to
        // itself. The context above is still replaced.
        if (current == this) {
            return;
        }
        // A handler passed in wins. Otherwise the default that was in place before is kept as the
        // next step.
        mNextHandler = handler != null ? handler : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String report = buildReport(thread, ex);
            writeLog(report);
            StatisticsTools.upload41StatisticsImediately(mContext, report, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The hand-off comes last, so the file and the upload are both attempted before the crash
        // goes any further.
        if (mNextHandler != null) {
            mNextHandler.uncaughtException(thread, ex);
        } else {
            // What the thread group does when no handler is set.
            ex.printStackTrace();
        }
    }

    /**
     * The report holds the thread name, a line from CrashReportConfig.getCustomInfo if it can be
     * read, and then the full stack trace including causes.
     */
    private String buildReport(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        printer.println("thread: " + thread.getName());
        try {
            printer.println("info: " + CrashReportConfig.getCustomInfo(mContext));
        } catch (Throwable e) {
            // The report still goes out without the theme info.
        }
        ex.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }

    private void writeLog(String report) {
        File dir = new File(CrashReportConfig.LOG_PATH);
        // If the folder is missing and cannot be created, no file is written, but the upload in
        // uncaughtException still runs.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Names carry the time to the second. The US locale keeps the digits ASCII whatever the
        // device language.
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            // The report is encoded as UTF-8, not in the device default.
            out.write(report.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
