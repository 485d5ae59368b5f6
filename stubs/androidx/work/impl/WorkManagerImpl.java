package androidx.work.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import androidx.work.impl.utils.taskexecutor.SerialExecutorImpl;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Tracer;
import androidx.work.Logger;
import androidx.work.WorkRequest;

/**
 * Stand-in for AndroidX WorkManager's WorkManagerImpl: keeps pending requests by unique name, times them
 * with a main-looper Handler, holds network-constrained ones until a network is available, and runs
 * their workers on the serial executor.
 */
public final class WorkManagerImpl {
    private static final String TAG = "WM-WorkManagerImpl";
    private static WorkManagerImpl instance;

    public final Configuration configuration = new Configuration();
    public final TaskExecutor taskExecutor = new TaskExecutor();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Pending requests; touched only on the main thread.
    private final List<Job> jobs = new ArrayList<>();
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            mainHandler.post(WorkManagerImpl.this::runWaitingJobs);
        }
    };
    private boolean callbackRegistered;

    private WorkManagerImpl(Context context) {
        this.context = context;
    }

    /** Returns the instance for the application of the context, creating a new one when the application changed. */
    public static synchronized WorkManagerImpl getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (instance == null || instance.context != app) {
            instance = new WorkManagerImpl(app);
        }
        return instance;
    }

    /** Schedules the requests under the name. With replace, pending work of the name is dropped first; without it, pending work is kept and the requests are ignored. */
    public void enqueueUniqueWork(String uniqueName, List<? extends WorkRequest> requests, boolean replace) {
        long now = SystemClock.uptimeMillis();
        mainHandler.post(() -> {
            if (replace) {
                cancelJobs(uniqueName);
            } else {
                for (Job job : jobs) {
                    if (job.uniqueName.equals(uniqueName)) {
                        return;
                    }
                }
            }
            for (WorkRequest request : requests) {
                Job job = new Job(uniqueName, request);
                jobs.add(job);
                mainHandler.postAtTime(job, now + request.workSpec.initialDelay);
            }
        });
    }

    /** Drops the pending work of the name. */
    public void cancelUniqueWork(String uniqueName) {
        mainHandler.post(() -> cancelJobs(uniqueName));
    }

    private void cancelJobs(String uniqueName) {
        jobs.removeIf(job -> {
            boolean match = job.uniqueName.equals(uniqueName);
            if (match) {
                mainHandler.removeCallbacks(job);
            }
            return match;
        });
        updateNetworkCallback();
    }

    // Main thread: a job is due, or was waiting and a network became available.
    private void dispatch(Job job) {
        Constraints constraints = job.request.workSpec.constraints;
        job.waiting = constraints != null && constraints.networkType == NetworkType.CONNECTED && !isConnected();
        if (!job.waiting) {
            if (job.request instanceof PeriodicWorkRequest) {
                mainHandler.postAtTime(job, SystemClock.uptimeMillis() + job.request.workSpec.intervalDuration);
            } else {
                jobs.remove(job);
            }
            WorkRequest request = job.request;
            taskExecutor.serialExecutor.execute(() -> runWorker(request));
        }
        updateNetworkCallback();
    }

    private void runWaitingJobs() {
        for (Job job : new ArrayList<>(jobs)) {
            if (job.waiting) {
                dispatch(job);
            }
        }
    }

    private boolean isConnected() {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        Network network = manager == null ? null : manager.getActiveNetwork();
        NetworkInfo info = network == null ? null : manager.getNetworkInfo(network);
        return info != null && info.isConnected();
    }

    // Listens for networks only while some job waits for one.
    private void updateNetworkCallback() {
        boolean anyWaiting = false;
        for (Job job : jobs) {
            anyWaiting |= job.waiting;
        }
        if (anyWaiting == callbackRegistered) {
            return;
        }
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        if (anyWaiting) {
            manager.registerDefaultNetworkCallback(networkCallback, mainHandler);
        } else {
            manager.unregisterNetworkCallback(networkCallback);
        }
        callbackRegistered = anyWaiting;
    }

    // Serial executor thread.
    private void runWorker(WorkRequest request) {
        try {
            Worker worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters());
            worker.doWork();
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger.get().warning(TAG, "Worker " + request.workerClass.getName() + " failed: " + e);
        }
    }

    /** Stand-in for AndroidX WorkManager's Configuration. */
    public static final class Configuration {
        public final Tracer tracer = new Tracer();
    }

    /** Stand-in for AndroidX WorkManager's TaskExecutor. */
    public static final class TaskExecutor {
        public final Executor serialExecutor = new SerialExecutorImpl();
    }

    private final class Job implements Runnable {
        final String uniqueName;
        final WorkRequest request;
        boolean waiting;

        Job(String uniqueName, WorkRequest request) {
            this.uniqueName = uniqueName;
            this.request = request;
        }

        @Override
        public void run() {
            dispatch(this);
        }
    }
}
