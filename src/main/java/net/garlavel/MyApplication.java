package net.garlavel;

import android.app.Application;

import androidx.work.impl.EnqueuePeriodicRunnable;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.SerialExecutorImpl;

import androidx.work.impl.utils.NetworkRequestCompat;

import androidx.work.OperationKt;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Tracer;
import androidx.work.Logger;
import androidx.work.WorkRequestBuilder;

import androidx.work.impl.WorkManagerImpl;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

/**
 * Runs on every process start. The unique periodic enqueue under "ServiceCheckWorker" keeps
 * repeated enqueues from stacking.
 */
public class MyApplication extends Application {
    /** Runs the app's background tasks, such as the boot start. */
    public static final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);

    @Override
    public final void onCreate() {
        super.onCreate();
        // Periodic service check every 15 minutes while connected.
        LinkedHashSet triggers = new LinkedHashSet<>();
        NetworkRequestCompat requestHolder = new NetworkRequestCompat(null);
        Set contentUriTriggers = CollectionsKt.toSet(triggers);
        NetworkType networkType = NetworkType.CONNECTED;
        Constraints constraints = new Constraints(requestHolder, networkType, false, false, false, false, -1L, -1L, contentUriTriggers);
        TimeUnit unit = TimeUnit.MINUTES;
        WorkRequestBuilder builder = new WorkRequestBuilder(1, ServiceCheckWorker.class);
        WorkSpec workSpec = builder.workSpec;
        // 15 minutes is 900000 ms. That equals the minimum period, so no warning fires and the
        // interval is 900000.
        long flexMillis = unit.toMillis(15L);
        String tag = WorkSpec.TAG;
        long minInterval = 900000L;
        if (flexMillis < 900000L) {
            Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        long intervalMillis;
        if (flexMillis < 900000L) {
            intervalMillis = 900000L;
        } else {
            intervalMillis = flexMillis;
        }
        if (flexMillis < 900000L) {
            flexMillis = 900000L;
        }
        if (intervalMillis < 900000L) {
            Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        workSpec.intervalDuration = intervalMillis >= 900000L ? intervalMillis : minInterval;
        if (flexMillis < 300000L) {
            Logger.get().warning(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
        }
        if (flexMillis > workSpec.intervalDuration) {
            Logger.get().warning(tag, "Flex duration greater than interval duration; Changed to " + intervalMillis);
        }
        // Flex is clamped into [300000, interval]. Here flex equals the interval, 900000, so a run
        // may fall anywhere in each period.
        workSpec.flexDuration = RangesKt.coerceIn(flexMillis, 300000L, workSpec.intervalDuration);
        builder.tags.add("service-check-worker");
        builder.workSpec.constraints = constraints;
        PeriodicWorkRequest checkRequest = (PeriodicWorkRequest) builder.build();

        WorkManagerImpl workManager = WorkManagerImpl.getInstance(this);
        Tracer tracer = workManager.configuration.tracer;
        String label = "enqueueUniquePeriodic_".concat("ServiceCheckWorker");
        SerialExecutorImpl serialExecutor = (SerialExecutorImpl) workManager.taskExecutor.serialExecutor;
        OperationKt.launchOperation(tracer, label, serialExecutor, new EnqueuePeriodicRunnable(workManager, 2, checkRequest, "ServiceCheckWorker"));
    }// end of on-create
}// end of class
