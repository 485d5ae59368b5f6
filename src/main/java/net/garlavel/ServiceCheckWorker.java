package net.garlavel;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The periodic check enqueued in MyApplication. It starts BackgroundWebViewService when no running
 * instance is found.
 */
public class ServiceCheckWorker extends Worker {
    public ServiceCheckWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            // getRunningServices is deprecated from API 26 and returns only the caller's own
            // services. Matching is by class name.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (BackgroundWebViewService.class.getName().equals(service.service.getClassName())) {
                    Log.d("xxxx", "ServiceCheckWorker: is running 1");
                    return Result.success();
                }
            }
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        // Both branches start the same foreground service with the same extras. Only the log line
        // differs.
        if (!isIgnoringBatteryOptimizations)
        {
            Log.d("xxxx", "ServiceCheckWorker: is not running 1");
            Intent serviceIntent = new Intent(context, BackgroundWebViewService.class);
            serviceIntent.putExtra("started_by", "work_manager_check");
            serviceIntent.putExtra("needs_foreground", true);
            context.startForegroundService(serviceIntent);
            return Result.success();
        }
        Log.d("xxxx", "ServiceCheckWorker: will be running 2");
        Intent serviceIntent = new Intent(context, BackgroundWebViewService.class);
        serviceIntent.putExtra("started_by", "work_manager_check");
        serviceIntent.putExtra("needs_foreground", true);
        context.startForegroundService(serviceIntent);
        return Result.success();
    }
}// end of worker
