package androidx.work.impl.model;

import androidx.work.Constraints;

/** Stand-in for AndroidX WorkManager's WorkSpec: the timing and constraints of a request (times in milliseconds). */
public final class WorkSpec {
    public static final String TAG = "WM-WorkSpec";

    public long initialDelay;
    public long intervalDuration;
    public long flexDuration;
    /** Null means no constraints. */
    public Constraints constraints;
}
