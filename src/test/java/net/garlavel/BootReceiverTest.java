package net.garlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    @Test
    public void bootStartsTheServiceAndFinishesTheBroadcastOnce() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Offline, the periodic service check waits, so every start seen here is the boot's.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        List<Throwable> uncaught = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(boot).get(0);
        ShadowBroadcastPendingResult result = Shadow.extract(shadowOf(receiver).getOriginalPendingResult());
        result.getFuture().get(5, TimeUnit.SECONDS);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("demoapp-boot-watchdog")) {
                thread.join();
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue(uncaught.isEmpty());

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, BackgroundWebViewService.class), start.getComponent());
        assertEquals("work_manager_check", start.getStringExtra("started_by"));
        assertTrue(start.getBooleanExtra("needs_foreground", false));
        assertNull(shadowOf(app).getNextStartedService());

        BootReceiver other = new BootReceiver();
        other.onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertFalse(shadowOf(other).wentAsync());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
