package androidx.work;

import android.util.Log;

/** Stand-in for AndroidX WorkManager's Logger: writes warnings to the Android log. */
public final class Logger {
    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static Logger get() {
        return INSTANCE;
    }

    public void warning(String tag, String msg) {
        Log.w(tag, msg);
    }
}
