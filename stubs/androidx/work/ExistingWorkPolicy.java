package androidx.work;

/** Stand-in for AndroidX WorkManager's ExistingWorkPolicy: what to do with pending work of the same unique name. */
public enum ExistingWorkPolicy {
    REPLACE
}
