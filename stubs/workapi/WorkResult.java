package workapi;

/** Stand-in for AndroidX WorkManager's ListenableWorker.Result: the outcome of Worker.doWork (always success here). */
public final class WorkResult {
}
