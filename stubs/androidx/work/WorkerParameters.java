package androidx.work;

/** Stand-in for AndroidX WorkManager's WorkerParameters: the parameters handed to a Worker (none are needed here). */
public final class WorkerParameters {
}
