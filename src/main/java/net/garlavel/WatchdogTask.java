package net.garlavel;

import android.content.BroadcastReceiver;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Finishes the broadcast itself after a few seconds, well inside Android's limit, if the boot task
 * has not settled it by then.
 */
public final class WatchdogTask implements Runnable {
    public final AtomicBoolean settled;
    public final int seconds;
    public final BroadcastReceiver.PendingResult result;

    public WatchdogTask(AtomicBoolean settled, int seconds, BroadcastReceiver.PendingResult result) {
        this.settled = settled;
        this.seconds = seconds;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            TimeUnit.SECONDS.sleep(seconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (settled.compareAndSet(false, true)) {
            result.finish();
        }
    }
}
