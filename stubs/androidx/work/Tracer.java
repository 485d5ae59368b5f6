package androidx.work;

import android.os.Trace;

/** Stand-in for AndroidX WorkManager's Tracer: opens and closes trace sections on the current thread. */
public final class Tracer {
    public void beginSection(String label) {
        Trace.beginSection(label);
    }

    public void endSection() {
        Trace.endSection();
    }
}
