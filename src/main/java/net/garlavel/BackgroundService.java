/*
 * Runs a long-lived service that keeps the session cookie and last message id in memory and in
 * preferences, polls the server on a fixed-delay timer, and can run in the foreground with a
 * minimum-priority notification. Start commands and task removal go through requestRefresh, which
 * records the latest force flag and uses dispatchPending to keep a second dispatch from being
 * queued while one is pending. rescheduleTimer consumes that flag and picks a 15 second interval
 * for a forced refresh or 60 seconds otherwise. refreshSession and pollServer share
 * MyApplication.pollInProgress, so only one session check or HEAD request runs at a time.
 */
package net.garlavel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AsyncUtils;
import unnamed.CallDispatcher;
import unnamed.ClientInfo;
import unnamed.CookieUtils;
import unnamed.DefaultNetworkCallback;
import unnamed.ForegroundCompat;
import unnamed.HttpCall;
import unnamed.HttpClient;
import unnamed.HttpRequest;
import unnamed.NotificationBuilder;
import unnamed.PlatformSupport;
import unnamed.PollCallback;
import unnamed.PrefsUtils;
import unnamed.QueuedCall;
import unnamed.RequestBuilder;
import unnamed.ServiceBinder;
import unnamed.ServiceExecutorTask;
import unnamed.ServiceTimerTask;
import unnamed.WorkHandler;

public class BackgroundService extends Service {
    /**
     * Epoch milliseconds of the last refreshSession attempt; 0 means none yet, and rescheduleTimer
     * then starts the timer with no initial delay.
     */
    public static final AtomicLong lastSyncTime = new AtomicLong(0);
    /**
     * These flags are static so other code can read them without binding; onCreate and onDestroy
     * always flip them together.
     */
    public static final AtomicBoolean serviceAlive = new AtomicBoolean(false);

    public static final AtomicBoolean serviceDestroyed = new AtomicBoolean(false);

    /**
     * The current fixed-delay timer. rescheduleTimer replaces it and onDestroy cancels it.
     */
    public volatile ScheduledFuture pollTask;

    public final ServiceBinder binder = new ServiceBinder(this);

    /**
     * Interval in seconds of pollTask, or -1 when no timer is scheduled. rescheduleTimer compares
     * it so that an unchanged interval does not restart a live timer.
     */
    public final AtomicLong pollIntervalSeconds = new AtomicLong(-1);

    /**
     * Used as the force flag when a session change triggers requestRefresh. While it is true, a
     * rejected start task in onStartCommand skips the extra non-forced refresh.
     */
    public volatile boolean pendingForce = false;

    public boolean foregroundStarted = false;
    /**
     * True from a successful dispatch until it is reset. While it is true, further requestRefresh
     * calls only overwrite pendingRequest.
     */
    public final AtomicBoolean dispatchPending = new AtomicBoolean(false);
    /**
     * Holds the latest force flag asked for; null means nothing is pending. Only the last write
     * survives until rescheduleTimer takes it.
     */
    public final AtomicReference<Boolean> pendingRequest = new AtomicReference<>(null);
    public final ServiceTimerTask pollRunnable = new ServiceTimerTask(this, 1);

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ConnectivityManager connectivityManager;
    public DefaultNetworkCallback networkCallback;
    public SharedPreferences prefs;
    public NotificationManager notificationManager;
    /**
     * Mirrors "last-message2" in preferences and is reset to 0 whenever the session changes.
     */
    public final AtomicLong lastMessageId = new AtomicLong(0);
    public final AtomicReference<String> sessionToken = new AtomicReference<>();
    /**
     * Read by rescheduleTimer, which drops the timer whenever this is false.
     */
    public final AtomicBoolean networkAvailable = new AtomicBoolean(false);
    public boolean callbackRegistered = false;
    public WorkHandler workHandler;
    /**
     * onDestroy cancels every call still in this set and then empties it.
     */
    public final ConcurrentHashMap.KeySetView<HttpCall, Boolean> activeRequests = ConcurrentHashMap.newKeySet();
    public String userAgent = "";

    public final AtomicBoolean startupDone = new AtomicBoolean(false);

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Reset first so a recreated service is not left marked as destroyed from an earlier
        // instance.
        serviceDestroyed.set(false);
        serviceAlive.set(true);

        userAgent = ClientInfo.userAgent(this, "Demoapp BG Android");

        workHandler = new WorkHandler(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("garlavel_group_general", getString(R.string.notification_channel_group_general_name)));
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("garlavel_group_messages", getString(R.string.notification_channel_group_messages_name)));
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("garlavel_group_downloads", getString(R.string.notification_channel_group_downloads_name)));
        }
        createChannel("garlavel_general_service", "garlavel_group_general", R.string.bg_channel_name, NotificationManager.IMPORTANCE_MIN, false);
        createChannel("garlavel_new_message_service", "garlavel_group_messages", R.string.message_channel_name, NotificationManager.IMPORTANCE_DEFAULT, true);
        createChannel("garlavel_download_service", "garlavel_group_downloads", R.string.standard_download_channel_name, NotificationManager.IMPORTANCE_DEFAULT, false);
        createChannel("garlavel_generated_download_service", "garlavel_group_downloads", R.string.generated_download_channel_name, NotificationManager.IMPORTANCE_DEFAULT, false);
        prefs = getSharedPreferences("BackgroundServicePrefs", MODE_PRIVATE);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        networkCallback = new DefaultNetworkCallback(this);
        // If registration throws SecurityException, callbackRegistered stays false and onDestroy
        // does not try to unregister.
        try {
            if (connectivityManager != null) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
                callbackRegistered = true;
            }
        } catch (SecurityException e) {
            callbackRegistered = false;
        }

        long savedLast;
        // A value of another type under this key makes getLong throw; the key is then overwritten
        // with 0.
        try {
            savedLast = prefs.getLong("last-message2", 0);
        } catch (Exception e) {
            PrefsUtils.putLong(prefs, "last-message2", 0L);
            savedLast = 0;
        }
        lastMessageId.set(savedLast);

        String savedSession = prefs.getString("session2", null);
        sessionToken.set(savedSession);

        // Only an active network that reports the INTERNET capability counts. Any exception leaves
        // hasNet false, and then no poll is posted.
        boolean hasNet = false;
        if (connectivityManager != null) {
            try {
                Network net = connectivityManager.getActiveNetwork();
                if (net != null) {
                    NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(net);
                    hasNet = caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                }
            } catch (Exception ignored) {}
        }
        networkAvailable.set(hasNet);
        if (hasNet) {
            schedulePoll(0);
        }
    }

    @Override
    public final void onDestroy() {
        // The flags are cleared first so a timer being scheduled at the same moment in
        // rescheduleTimer sees serviceAlive false and cancels itself.
        serviceAlive.set(false);
        serviceDestroyed.set(true);
        // Resetting the time lets the next instance start its first timer with no delay.
        lastSyncTime.set(0);
        if (callbackRegistered) {
            if (connectivityManager != null) {
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch (Exception ignored) {
                }
            }
            callbackRegistered = false;
        }
        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Exception ignored) {
        }
        if (pollTask != null && !pollTask.isCancelled()) {
            // Passing true interrupts a tick that is already running.
            pollTask.cancel(true);
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.pendingWork.clear();
        }
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
        pollIntervalSeconds.set(-1);
        dispatchPending.set(false);
        foregroundStarted = false;
        for (HttpCall call : activeRequests) {
            if (!call.canceled) {
                call.cancel();
            }
        }
        activeRequests.clear();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system restarted the sticky service. It goes back into the
        // foreground and queues the start task on the shared executor. If the executor rejects the
        // task and no forced refresh is pending, it falls back to a non-forced refresh.
        if (intent == null) {
            if (!foregroundStarted) {
                startForegroundMode();
            }
            try {
                MyApplication.executor.execute(new ServiceExecutorTask(this, 0));
            } catch (RejectedExecutionException e) {
                if (!pendingForce) requestRefresh(false);
            }
            return START_STICKY;
        }

        if (intent.getBooleanExtra("needs_foreground", false)) {
            if (!foregroundStarted) {
                startForegroundMode();
            }
        }

        String source = intent.getStringExtra("started_by");

        // Only a start from the main activity forces a refresh, which gives the 15 second
        // interval. "timeout_restart" and unknown sources get a non-forced refresh and enter the
        // foreground only through the needs_foreground extra.
        if ("main_activity".equals(source)) {
            if (!foregroundStarted) {
                startForegroundMode();
            }
            requestRefresh(true);
            return START_STICKY;
        }

        if ("timeout_restart".equals(source)) {
            requestRefresh(false);
            return START_STICKY;
        }

        requestRefresh(false);
        return START_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        try {
            AsyncUtils.handleTaskRemoved(true);
        } catch (Exception ignored) {
        }
        // Polling is asked to continue after the app's task is removed.
        requestRefresh(false);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public final void onTimeout(int startId) {
        // The service stops itself before the base call, which the guard limits to API 34 and
        // later.
        stopSelf();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            super.onTimeout(startId);
        }
    }

    public final void createChannel(String id, String groupId, int nameRes, int importance, boolean newMessage) {
        CharSequence name = getString(nameRes);
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setGroup(groupId);
        // A badge is shown only when newMessage is true. If notificationManager is null, the
        // channel is built but never registered.
        channel.setShowBadge(newMessage);
        if (notificationManager != null) notificationManager.createNotificationChannel(channel);
    }

    /**
     * The flag is written before the compareAndSet, so a newer request replaces an older one that
     * has not been consumed yet. For example, requestRefresh(true) followed by
     * requestRefresh(false) before the task runs gives one task with force false.
     */
    public final void requestRefresh(boolean force) {
        pendingRequest.set(force);
        if (!dispatchPending.compareAndSet(false, true)) return;
        dispatchPoll();
    }

    /**
     * If the executor is missing, shut down, or rejects the task, dispatchPending is reset so a
     * later requestRefresh can try again. pendingRequest keeps its value.
     */
    public final void dispatchPoll() {
        ExecutorService exec = MyApplication.executor;
        if (exec == null || exec.isShutdown()) {
            dispatchPending.set(false);
            return;
        }
        try {
            exec.execute(new ServiceExecutorTask(this, 1));
        } catch (RejectedExecutionException e) {
            dispatchPending.set(false);
        }
    }

    /**
     * Returns at once if another check holds pollInProgress. With no session cookie, any session
     * held in memory and in preferences is cleared and a refresh is requested. The same session
     * goes to pollServer, which keeps the flag set for its callback. A different session goes to
     * syncSession, and the flag is cleared afterwards. An Exception clears the flag; any other
     * Throwable clears it and is rethrown.
     */
    public final void refreshSession() {
        AtomicBoolean inProgress = MyApplication.pollInProgress;
        if (!inProgress.compareAndSet(false, true)) return;
        try {
            // rescheduleTimer uses this timestamp to shorten the first delay of a new timer.
            lastSyncTime.set(System.currentTimeMillis());
            String netSession = CookieUtils.getCookie("session2");
            String currentMemSession = sessionToken.get();

            if (netSession == null) {
                if (currentMemSession != null) {
                    sessionToken.set(null);
                    lastMessageId.set(0);
                    if (prefs != null) {
                        PrefsUtils.remove(prefs, "session2");
                        PrefsUtils.putLong(prefs, "last-message2", 0L);
                    }
                    requestRefresh(pendingForce);
                }
                inProgress.set(false);
                return;
            }

            if (Objects.equals(currentMemSession, netSession)) {
                // the flag stays set while the asynchronous request is running
                pollServer();
                return;
            }

            syncSession();
        } catch (Exception e) {
            MyApplication.pollInProgress.set(false);
            return;
        } catch (Throwable e) {
            MyApplication.pollInProgress.set(false);
            throw e;
        }
        inProgress.set(false);
    }

    /**
     * Re-reads the cookie. A changed session resets lastMessageId to 0, saves the session with an
     * id of 0, and requests a refresh. For a non-null session, the cookie's last-message value is
     * merged with the in-memory id, and a result of 0 or more is stored in memory and in
     * preferences. Exceptions are swallowed so refreshSession can still clear its flag.
     */
    public final void syncSession() {
        try {
            String session = CookieUtils.getCookie("session2");
            String currentSession = sessionToken.get();
            if (!Objects.equals(currentSession, session)) {
                sessionToken.set(session);
                lastMessageId.set(0);
                if (prefs != null) {
                    PrefsUtils.putLong(prefs, "last-message2", 0L);
                    PrefsUtils.putSession(prefs, session);
                }
                requestRefresh(pendingForce);
            }
            if (session != null) {
                String lastMessageRaw = CookieUtils.getCookie("last-message2");
                long cookieId = 0;
                if (lastMessageRaw != null && !lastMessageRaw.isEmpty()) {
                    try {
                        cookieId = Long.parseLong(lastMessageRaw);
                    } catch (NumberFormatException ignored) {}
                }
                long stableId = CookieUtils.updateLastMessage(this, cookieId, lastMessageId.get());
                if (stableId >= 0) {
                    lastMessageId.set(stableId);
                    if (prefs != null) {
                        PrefsUtils.putLong(prefs, "last-message2", stableId);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void startForegroundMode() {
        // The guard builds and posts the notification at most once per service instance.
        if (foregroundStarted) return;

        Intent touchIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity through an immutable PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, touchIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationBuilder builder = new NotificationBuilder(this, "garlavel_general_service");
        // minimum priority
        builder.priority = -2;
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        long currentTimeMillis = System.currentTimeMillis();
        Notification baseNotification = builder.notification;
        baseNotification.when = currentTimeMillis;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, false);
        builder.contentTitle = NotificationBuilder.limitLength(getString(R.string.foreground_notification_title));
        builder.contentText = NotificationBuilder.limitLength(getString(R.string.foreground_notification_text));
        baseNotification.icon = R.mipmap.ic_launcher;
        builder.category = "service";
        builder.contentIntent = pendingIntent;

        Notification notification = builder.build();

        try {
            // API 34 and later use the typed start in ForegroundCompat; older versions use
            // startForeground with id 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ForegroundCompat.startTypedForeground(this, notification);
            } else {
                startForeground(1, notification);
            }
            foregroundStarted = true;
        } catch (Throwable e) {
            // If the foreground start fails, polling falls back to the periodic job and the
            // service stops, leaving foregroundStarted false.
            AppPollingWorker.enqueuePolling(getApplicationContext());
            stopSelf();
        }
    }

    /**
     * Builds the same HEAD request as the worker, using the cached userAgent, and enqueues it on
     * the client's dispatcher with a PollCallback. The executed compareAndSet keeps one call from
     * being enqueued twice. Any exception before the call is enqueued clears pollInProgress here.
     */
    public final void pollServer() {
        String lang = ClientInfo.acceptLanguage();
        try {
            RequestBuilder reqBuilder = new RequestBuilder(3);
            reqBuilder.url("https://www.demoapp.example/en/ajax-menu");
            reqBuilder.header("User-Agent", userAgent);
            reqBuilder.header("Accept-Language", lang);
            reqBuilder.header("Accept", "*/*");
            reqBuilder.header("Referer", "https://www.demoapp.example/");
            reqBuilder.method("HEAD");

            HttpRequest request = new HttpRequest(reqBuilder);
            HttpClient httpClient = MyApplication.getHttpClient();
            HttpCall call = new HttpCall(httpClient, request);
            PollCallback callback = new PollCallback(this);

            // asynchronous execution; the response is handled by the callback
            if (!call.executed.compareAndSet(false, true)) {
                throw new IllegalStateException("Already Executed");
            }
            call.callStackTrace = PlatformSupport.INSTANCE.stackTraceForCloseable();
            CallDispatcher dispatcher = httpClient.dispatcher;
            QueuedCall queuedCall = new QueuedCall(call, callback);
            CallDispatcher.enqueue(dispatcher, queuedCall, null, null, 6);
        } catch (Exception e) {
            MyApplication.pollInProgress.set(false);
        }
    }

    public final void rescheduleTimer() {
        // The pending flag is taken and cleared in one step; null means there is nothing to
        // reschedule. Because it is already cleared, a reschedule that fails is dropped until the
        // next request.
        Boolean force = pendingRequest.getAndSet(null);
        if (force == null) return;

        try {
            Future task = pollTask;
            // True while a timer is still scheduled; cancel(false) later lets a tick that is
            // running finish.
            boolean isDirty = task != null && !task.isDone();

            if (!networkAvailable.get()) {
                if (isDirty) task.cancel(false);
                pollIntervalSeconds.set(-1);
                return;
            }

            long nextInterval;

            if (force) {
                nextInterval = 15;
            } else {
                // A non-forced request with no session cookie stops polling altogether.
                if (CookieUtils.getCookie("session2") == null) {
                    if (isDirty) task.cancel(false);
                    pollIntervalSeconds.set(-1);
                    return;
                }
                nextInterval = 60;
            }

            // An unchanged interval on a live timer keeps the existing schedule.
            if (pollIntervalSeconds.get() == nextInterval && isDirty) {
                return;
            }

            ScheduledThreadPoolExecutor scheduler = MyApplication.scheduler;
            if (scheduler == null || scheduler.isShutdown()) return;

            Future current = pollTask;
            if (current != null && !current.isDone()) {
                current.cancel(false);
            }

            long initialDelay = 0;
            long lastSync = lastSyncTime.get();
            if (lastSync != 0) {
                long elapsed = System.currentTimeMillis() - lastSync;
                // Seconds left of the interval since the last sync. For example, with a 60 second
                // interval and a last sync 45000 ms ago, the delay is 60 - 45 = 15 s; 90 s ago
                // gives max(0, -30) = 0.
                initialDelay = Math.max(0, nextInterval - (elapsed / 1000));
            }

            if (serviceAlive.get()) {
                pollTask = scheduler.scheduleWithFixedDelay(
                        new ServiceTimerTask(this, 0),
                        initialDelay,
                        nextInterval,
                        TimeUnit.SECONDS
                );
                // Checked again after scheduling in case onDestroy ran in between, so no timer
                // outlives the service.
                if (!serviceAlive.get()) pollTask.cancel(false);
                pollIntervalSeconds.set(nextInterval);
            }

        } catch (Throwable t) {
        }
    }

    public final void schedulePoll(long delayMs) {
        // Removing the runnable first keeps at most one pollRunnable waiting; a delay of zero or
        // less posts it immediately.
        mainHandler.removeCallbacks(pollRunnable);
        if (delayMs <= 0) {
            mainHandler.post(pollRunnable);
        } else {
            mainHandler.postDelayed(pollRunnable, delayMs);
        }
    }

}
