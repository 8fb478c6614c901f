package com.lanmevan.sojourn;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sojourn log: each line goes to the Android log and is appended, with its time, to
 * MCSConstants.LOG_FILE_NAME in the files dir of MCSService's context. A file that has reached
 * LOG_FILE_MAX_SIZE bytes is started afresh. Before the service has a context only the Android
 * log is written.
 */
public class MCSLog {

    private static MCSLog self = null;

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static synchronized MCSLog sharedInstance() {
        if (self == null) {
            self = new MCSLog();
        }
        return self;
    }

    public synchronized void log(String tag, String msg) {
        Log.d(tag, msg);
        Context context = MCSService.sharedInstance().getContext();
        if (context == null) return;
        try {
            File file = new File(context.getFilesDir(), MCSConstants.LOG_FILE_NAME);
            boolean append = file.length() < MCSConstants.LOG_FILE_MAX_SIZE;
            FileWriter writer = new FileWriter(file, append);
            writer.write(format.format(new Date()) + " " + tag + ": " + msg + "\n");
            writer.close();
        } catch (Exception e) {
            Log.e(tag, "(MCSLog) " + e.getMessage());
        }
    }
}
