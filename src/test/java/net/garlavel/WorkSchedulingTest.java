package net.garlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import androidx.work.impl.WorkManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class WorkSchedulingTest {
    private final AppHost host = new AppHost();
    private Intent lastStart;

    @Test
    public void serviceCheckRunsAtStartAndEvery15MinutesWhileConnected() throws Exception {
        settle();
        assertEquals(1, starts("work_manager_check"));
        host.service.withIntent(lastStart).startCommand(0, 1);
        assertEquals("https://www.app-site.example/", shadowOf(host.service.get().webView).getLastLoadedUrl());

        after(Duration.ofMinutes(14));
        assertEquals(0, starts("work_manager_check"));
        after(Duration.ofMinutes(1));
        assertEquals(1, starts("work_manager_check"));

        ConnectivityManager connectivity = host.app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        after(Duration.ofMinutes(15));
        assertEquals(0, starts("work_manager_check"));
        shadowOf(connectivity).setDefaultNetworkActive(true);
        after(Duration.ZERO);
        assertEquals(1, starts("work_manager_check"));
    }

    @Test
    public void pauseStartsTheBackgroundWebView10MinutesLaterUnlessResumed() throws Exception {
        MainActivity activity = host.launch();
        settle();
        host.activity.pause();
        after(Duration.ofMinutes(5));
        host.activity.resume();
        after(Duration.ofMinutes(10));
        assertEquals(0, starts(null));

        host.activity.pause();
        after(Duration.ofMinutes(5));
        host.activity.pause();
        after(Duration.ofMinutes(9));
        assertEquals(0, starts(null));
        after(Duration.ofMinutes(1));
        assertEquals(1, starts(null));
        assertEquals("net.garlavel.ACTION_START_FROM_WORKER", lastStart.getAction());

        activity.webView.loadUrl("https://www.chatapp.example/room");
        host.service.withIntent(lastStart).startCommand(0, 2);
        assertTrue(host.service.get().startedFromWorker.get());
        assertEquals("https://www.app-site.example/", shadowOf(host.service.get().webView).getLastLoadedUrl());
        host.activity.resume();
        assertEquals("https://www.chatapp.example/", shadowOf(activity.webView).getLastLoadedUrl());
    }

    /** Counts the service starts since the last call whose started_by is the given one. */
    private int starts(String startedBy) {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(host.app).getNextStartedService()) != null) {
            if (Objects.equals(startedBy, intent.getStringExtra("started_by"))) {
                count++;
                lastStart = intent;
            }
        }
        return count;
    }

    private void after(Duration duration) throws Exception {
        settle();
        ShadowLooper.idleMainLooper(duration.toMillis(), TimeUnit.MILLISECONDS);
        settle();
    }

    /** Lets the serial executor and the main looper run what they hold. */
    private void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            WorkManagerImpl.getInstance(host.app).taskExecutor.serialExecutor.execute(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
