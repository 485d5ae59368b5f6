package net.garlavel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

/** Starts the background service after boot, then finishes the broadcast unless it is settled. */
public final class BootTask implements Runnable {
    public final Context context;
    public final AtomicBoolean settled;
    public final BroadcastReceiver.PendingResult result;

    public BootTask(Context context, AtomicBoolean settled, BroadcastReceiver.PendingResult result) {
        this.context = context;
        this.settled = settled;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            // The same start as ServiceCheckWorker's.
            Intent serviceIntent = new Intent(context, BackgroundWebViewService.class);
            serviceIntent.putExtra("started_by", "work_manager_check");
            serviceIntent.putExtra("needs_foreground", true);
            context.startForegroundService(serviceIntent);
        } finally {
            if (settled.compareAndSet(false, true)) {
                result.finish();
            }
        }
    }
}
