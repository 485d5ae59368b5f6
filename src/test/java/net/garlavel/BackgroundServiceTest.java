package net.garlavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.webkit.CookieManager;

import app.webview.chrome.MessageCheckScheduler;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    private static final String SITE = "https://www.app-site.example";
    private AppHost host;
    private BackgroundWebViewService service;
    private ConnectivityManager cm;
    private ConnectivityManager.NetworkCallback callback;

    @Before
    public void launch() throws Exception {
        host = new AppHost();
        host.launch();
        service = host.service.get();
        cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        callback.onAvailable(cm.getActiveNetwork());
        drain();
    }

    @After
    public void stopChecks() {
        service.executor.shutdownNow();
    }

    /** Waits for what is queued on the service's executor, then for what that queued at once. */
    private void drain() throws Exception {
        service.executor.submit(() -> { }).get();
        service.executor.submit(() -> { }).get();
    }

    private void check(String cookies) {
        for (String cookie : cookies.split("; ")) {
            CookieManager.getInstance().setCookie(SITE, cookie);
        }
        new MessageCheckScheduler(service, false).checkMessages();
    }

    private List<Notification> posted() {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().stream()
                .filter(n -> "garlavel_new_message_service".equals(n.getChannelId())).collect(Collectors.toList());
    }

    private long storedTime() {
        return service.getSharedPreferences("BackgroundServicePrefs", Context.MODE_PRIVATE).getLong("lastMessage", -1);
    }

    @Test
    public void bindingSetsAndClearsTheActivitysService() {
        MainActivity activity = host.activity.get();
        assertTrue(activity.serviceBound);
        assertSame(service, activity.backgroundService);
        activity.backgroundServiceConnection.onServiceDisconnected(null);
        assertFalse(activity.serviceBound);
        assertNull(activity.backgroundService);
    }

    @Test
    public void activityStartShowsForegroundNotification() {
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("garlavel_bg_service", n.getChannelId());
        assertEquals(service.getString(R.string.foreground_notification_title), n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals(service.getString(R.string.foreground_notification_text), n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void checkIsRescheduledAndNotifiesOfNewerMessages() throws Exception {
        ScheduledFuture<?> delayed = service.scheduledTask;
        assertTrue(delayed.getDelay(TimeUnit.SECONDS) > 50);
        CountDownLatch hold = new CountDownLatch(1);
        service.executor.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        service.scheduleRefresh(false);
        // Queued before the check is, so it runs first and sees the check still pending.
        Future<Long> delay = service.executor.submit(() -> service.scheduledTask.getDelay(TimeUnit.SECONDS));
        hold.countDown();
        assertTrue(delay.get() <= 0);
        assertTrue(delayed.isCancelled());
        service.scheduleRefresh(true);
        drain();
        check("session2=a; last-message2=5");
        assertEquals(0, posted().size());
        check("last-message2=6");
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("garlavel_new_message_service", n.getChannelId());
        assertEquals(service.getString(R.string.message_channel_name), n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(6, storedTime());
        check("last-message2=6");
        check("session2=b; last-message2=9");
        assertEquals(1, posted().size());
        assertEquals(9, storedTime());
    }

    @Test
    public void unrepresentableTimeIsNoNews() {
        check("session2=a; last-message2=5");
        check("last-message2=99999999999999999");
        check("last-message2=x");
        assertEquals(0, posted().size());
        assertEquals(5, storedTime());
    }

    @Test
    public void noCheckWhileOffline() throws Exception {
        check("session2=a; last-message2=5");
        callback.onLost(cm.getActiveNetwork());
        check("last-message2=6");
        assertEquals(0, posted().size());
        ScheduledFuture<?> before = service.scheduledTask;
        callback.onAvailable(cm.getActiveNetwork());
        drain();
        assertNotSame(before, service.scheduledTask);
        check("last-message2=6");
        assertEquals(1, posted().size());
    }

    @Test
    public void losingOneOfTwoNetworksStaysOnline() {
        Network cell = ShadowNetwork.newInstance(102);
        callback.onAvailable(cell);
        callback.onLost(cm.getActiveNetwork());
        assertTrue(service.networkAvailable.get());
        callback.onLost(cell);
        assertFalse(service.networkAvailable.get());
    }

    @Test
    public void pauseAndResumeBlankTheBackgroundWebView() {
        service.loadWebView();
        assertEquals(SITE + "/", shadowOf(service.webView).getLastLoadedUrl());
        host.activity.pause().resume();
        assertEquals("about:blank", shadowOf(service.webView).getLastLoadedUrl());
    }

    @Test
    public void destroyingTheActivityLoadsTheBackgroundWebView() {
        host.activity.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SITE + "/", shadowOf(service.webView).getLastLoadedUrl());
    }
}
