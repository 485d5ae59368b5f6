/*
 * Runs a background service that keeps a headless WebView loading the app site and hands message
 * checks to MessageCheckScheduler on a single-thread executor. onCreate must run first: it creates
 * the notification channels, restores the last message time and session token from
 * SharedPreferences, builds the executor and registers for network changes. onStartCommand then
 * uses the intent to decide whether to promote the service to the foreground, load the WebView, or
 * blank and pause it. The WebView, executor, preferences and atomic flags are public, so other
 * classes read and update this shared state. onDestroy releases the callback, executor and
 * WebView.
 */
package net.garlavel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;

import network.NetworkStateCallback;

import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import app.webview.chrome.MessageCheckScheduler;
import app.webview.chrome.ServiceBinder;

public class BackgroundWebViewService extends Service {

    /**
     * Handed to every client that binds, through onBind.
     */
    public final ServiceBinder binder = new ServiceBinder(this);
    public static final int NO_FLAGS = 0;
    public NotificationManager notificationManager;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AtomicInteger requestCounter = new AtomicInteger(1000);
    public WebView webView;
    /**
     * Set to about:blank at the start of loadWebView and again in onDestroy.
     */
    public final AtomicReference currentUrl = new AtomicReference<>();
    public ScheduledExecutorService executor;
    public ScheduledFuture scheduledTask;
    public ConnectivityManager connectivityManager;
    public NetworkStateCallback networkCallback;
    /**
     * Set to true only when the worker start action arrives and never cleared in this class.
     */
    public final AtomicBoolean startedFromWorker = new AtomicBoolean(false);
    public SharedPreferences prefs;
    /**
     * Keeps loadWebView from running again on a sticky restart or a work-manager check, and tells
     * onCreate whether its first check should be delayed.
     */
    public volatile boolean webViewStarted = false;
    public final CookieManager cookieManager = CookieManager.getInstance();
    /**
     * Restored in onCreate from the "lastMessage" preference.
     */
    public final AtomicLong lastMessageTime = new AtomicLong(0);
    /**
     * Restored in onCreate from the "session2" preference, or null when that key is absent.
     */
    public final AtomicReference sessionToken = new AtomicReference<>();
    public final DateTimeFormatter timestampFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Read only when the WebView is first built, so a change made after that has no effect on an
     * existing view.
     */
    public String userAgentSuffix = "";
    /**
     * Seeded in onCreate from the active network and updated afterwards by the network callback.
     */
    public final AtomicBoolean networkAvailable = new AtomicBoolean(false);

    /**
     * Depends on notificationManager and the "garlavel_group" group already existing, which is why
     * onCreate creates both before calling this. Calling it again with an existing id updates that
     * channel instead of adding a new one.
     */
    public final void createNotificationChannel(String channelId, int nameResId, int descriptionResId, int importance, boolean showBadge) {
        CharSequence name = getString(nameResId);
        String description = getString(descriptionResId);
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setDescription(description);
        channel.setGroup("garlavel_group");
        channel.setShowBadge(showBadge);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Splits the cookie header on "name=" and keeps the text up to the next ";". For example,
     * "a=1; sid=xyz; b=2" with name "sid" returns "xyz". The method returns null when there are no
     * cookies or no match.
     */
    public final String getCookieValue(String cookieName) {
        String cookies = cookieManager.getCookie("https://www.app-site.example");
        if (cookies != null && cookies.contains(cookieName + "=")) {
            String[] cookieArray = cookies.split(cookieName + "=");
            if (cookieArray.length > 1) {
                return cookieArray[1].split(";")[0];
            }
        }
        return null;
    }

    /**
     * Builds the WebView only on the first call and reuses it after that. Every call resumes the
     * view, reloads the site and queues an immediate check.
     */
    public final void loadWebView() {
        currentUrl.set("about:blank");
        if (webView == null) {
            // Uses the application context because the service has no activity to attach the view
            // to.
            webView = new WebView(getApplicationContext());
            // Passing false for the second argument keeps the renderer at important priority even
            // though the view is never shown.
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
            webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            final WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setBlockNetworkImage(false);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setSupportMultipleWindows(false);
            settings.setTextZoom(100);
            settings.setMediaPlaybackRequiresUserGesture(false);
            // For example, the suffix "2.1" gives "Chatapp BG Android/2.1", and a null or empty
            // suffix gives the bare name.
            String ua = (this.userAgentSuffix != null && !this.userAgentSuffix.isEmpty()) ? "Chatapp BG Android/" + this.userAgentSuffix : "Chatapp BG Android";
            settings.setUserAgentString(ua);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            settings.setGeolocationEnabled(false);
        }
        // These resume calls undo the onPause issued by the main_activity branch of
        // onStartCommand.
        webView.resumeTimers();
        webView.onResume();
        webView.loadUrl("https://www.app-site.example/");
        scheduleRefresh(false);
    }

    /**
     * All checks share one executor thread, so they run one at a time in the order queued. The
     * executor is created in onCreate, so this must not be called before onCreate.
     */
    public final void scheduleRefresh(boolean delayed) {
        executor.execute(new MessageCheckScheduler(this, delayed));
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup("garlavel_group", getString(R.string.notification_channel_group_name));
        notificationManager.createNotificationChannelGroup(notificationChannelGroup);
        createNotificationChannel("garlavel_bg_service", R.string.bg_channel_name, R.string.bg_channel_description, NotificationManager.IMPORTANCE_LOW, false);
        createNotificationChannel("garlavel_custom_download_service", R.string.download_channel_name, R.string.download_channel_description, NotificationManager.IMPORTANCE_LOW, false);
        createNotificationChannel("garlavel_new_message_service", R.string.message_channel_name, R.string.message_channel_description, NotificationManager.IMPORTANCE_DEFAULT, true);

        prefs = getSharedPreferences("BackgroundServicePrefs", MODE_PRIVATE);
        long savedTime;
        try {
            savedTime = prefs.getLong("lastMessage", 0);
        } catch (ClassCastException e) {
            // Older versions stored the value as an int; migrate it to a long
            int intVal = prefs.getInt("lastMessage", 0);
            savedTime = intVal;
            prefs.edit().putLong("lastMessage", savedTime).apply();
        }
        this.lastMessageTime.set(savedTime);
        this.sessionToken.set(prefs.getString("session2", null));
        // The executor has to exist before the scheduleRefresh call at the end of this method.
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        this.networkCallback = new NetworkStateCallback(1, this);
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        // The callback is registered before the current state is read, so the flag starts accurate
        // instead of waiting for the first callback.
        this.connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        networkAvailable.set(capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        // webViewStarted starts out false, so a newly created service normally queues an undelayed
        // check.
        scheduleRefresh(webViewStarted);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("xxxx", "onStartCommand");
        // A null intent means the system restarted this sticky service after killing it.
        if (intent == null) {
            // Restart service
            Log.d("xxxx", "onStartCommand - restart");
            Log.d("xxxx", "onStartCommand - restart 1");
            if(!this.webViewStarted) {
                Log.d("xxxx", "onStartCommand - restart 2");
                loadWebView();
            }
            return START_STICKY;
        } else {
            boolean startForeground = intent.getBooleanExtra("needs_foreground", false);
            if (startForeground) {
                // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
                PendingIntent openAppIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder builderService = new NotificationCompat.Builder(this, "garlavel_bg_service");
                // Sets the builder's fields directly. limitCharSequenceLength truncates over-long
                // title and text.
                builderService.mPriority = NotificationCompat.PRIORITY_MIN;
                builderService.setFlag(Notification.FLAG_ONGOING_EVENT, true);
                builderService.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength(getString(R.string.foreground_notification_title));
                builderService.mContentText = NotificationCompat.Builder.limitCharSequenceLength(getString(R.string.foreground_notification_text));
                builderService.mNotification.icon = R.mipmap.ic_launcher;
                builderService.mCategory = Notification.CATEGORY_SERVICE;
                builderService.mContentIntent = openAppIntent;
                // onDestroy removes the notification posted here with id 1.
                startForeground(1, builderService.build());
            }
            // The worker action reloads the page even when webViewStarted is already true, unlike
            // the other load paths.
            if ("net.garlavel.ACTION_START_FROM_WORKER".equals(intent.getAction())) {
                Log.d("xxxx", "onStartCommand - from worker");
                startedFromWorker.set(true);
                loadWebView();
            }
            // The starter tag is checked independently of the action, so a single intent can
            // trigger more than one branch.
            String starterTag = intent.getStringExtra("started_by");
            // Stops and blanks the background page without destroying the view, so a later
            // loadWebView can reuse it. The next check is queued with a delay.
            if("main_activity".equals(starterTag)){
                Log.d("xxxx", "onStartCommand - main activity");
                Log.d("xxxx", "stopBackgroundWebView");
                if (this.webView != null) {
                    this.webView.stopLoading();
                    this.webView.onPause();
                    this.webView.loadUrl("about:blank");
                }
                scheduleRefresh(true);
            }
            if("work_manager_check".equals(starterTag)){
                Log.d("xxxx", "onStartCommand - work manager check");
                Log.d("xxxx", "onStartCommand - restart 1");
                if(!this.webViewStarted) {
                    Log.d("xxxx", "onStartCommand - restart 2");
                    loadWebView();
                }
            }
            // START_STICKY makes the system restart the service with a null intent, which is
            // handled by the first branch.
            return START_STICKY;
        }
    }

    @Override
    public final void onDestroy() {
        Log.d("xxxx", "Service - onDestroy");
        super.onDestroy();
        currentUrl.set("about:blank");
        // The foreground notification is removed too.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
        if (connectivityManager != null && networkCallback != null) {
            // Unregistering keeps the system from calling back into a destroyed service.
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        if (executor != null) {
            // shutdown lets queued checks finish but rejects new ones, so any later
            // scheduleRefresh would throw RejectedExecutionException.
            executor.shutdown();
        }
        if (webView != null) {
            webView.destroy();
            // Clearing the field means a later loadWebView would build a new view instead of
            // touching the destroyed one.
            webView = null;
        }
    }

}
