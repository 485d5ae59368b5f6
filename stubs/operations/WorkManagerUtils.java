package operations;

import taskexecutor.SerialTaskExecutor;

import workapi.Tracer;

/** Stand-in for AndroidX WorkManager's operation launcher: runs an operation on the serial executor, traced. */
public final class WorkManagerUtils {
    private WorkManagerUtils() {
    }

    public static void launchOperation(Tracer tracer, String label, SerialTaskExecutor executor, Runnable operation) {
        executor.execute(() -> {
            tracer.beginSection(label);
            try {
                operation.run();
            } finally {
                tracer.endSection();
            }
        });
    }
}
