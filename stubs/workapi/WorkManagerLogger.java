package workapi;

import android.util.Log;

/** Stand-in for AndroidX WorkManager's Logger: writes warnings to the Android log. */
public final class WorkManagerLogger {
    private static final WorkManagerLogger INSTANCE = new WorkManagerLogger();

    private WorkManagerLogger() {
    }

    public static WorkManagerLogger get() {
        return INSTANCE;
    }

    public void warning(String tag, String msg) {
        Log.w(tag, msg);
    }
}
