package workspec;

import workapi.Constraints;

/** Stand-in for AndroidX WorkManager's WorkSpec: the timing and constraints of a request (times in milliseconds). */
public final class WorkSpecBuilder {
    public static final String TAG = "WM-WorkSpec";

    public long initialDelay;
    public long intervalDuration;
    public long flexDuration;
    /** Null means no constraints. */
    public Constraints constraints;
}
