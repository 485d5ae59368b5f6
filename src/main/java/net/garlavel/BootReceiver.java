/*
 * On boot completion, keeps the broadcast alive with goAsync and hands the work to a BootTask on
 * the shared scheduler, with a watchdog thread sharing the settled flag.
 */
package net.garlavel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class BootReceiver extends BroadcastReceiver {
    public static final int initialCode = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            PendingResult result = goAsync();
            AtomicBoolean settled = new AtomicBoolean(false);
            new Thread(new WatchdogTask(settled, 2, result), "demoapp-boot-watchdog").start();
            try {
                MyApplication.scheduler.execute(new BootTask(context, settled, result));
            } catch (RejectedExecutionException e) {
                // If the scheduler rejects the task, finish is called here unless the flag was
                // already claimed, so it runs only once.
                if (settled.compareAndSet(false, true)) {
                    result.finish();
                }
            }
        }
    }

}
