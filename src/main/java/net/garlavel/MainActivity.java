package net.garlavel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.activity.ActivityTask;
import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.WindowCompat;
import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.savedstate.SavedStateProvider;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OperationKt;
import androidx.work.Tracer;
import androidx.work.WorkRequest;
import androidx.work.WorkRequestBuilder;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.CancelWorkRunnable;
import androidx.work.impl.utils.NetworkRequestCompat;
import androidx.work.impl.utils.taskexecutor.SerialExecutorImpl;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

import app.webview.chrome.ActivityRefHolder;
import app.webview.chrome.BackNavigationCallback;
import app.webview.chrome.BackgroundServiceConnection;
import app.webview.chrome.BlobDownloadBridge;
import app.webview.chrome.CookieSyncCallback;
import app.webview.chrome.DismissClickListener;
import app.webview.chrome.EmptyServiceWorkerClient;
import app.webview.chrome.FileChooserCallback;
import app.webview.chrome.JsWebChromeClient;
import app.webview.chrome.JsWebViewClient;
import app.webview.chrome.MainActivityTask;
import app.webview.chrome.NotificationSettingsListener;
import app.webview.chrome.ServiceTask;
import app.webview.chrome.SystemBarInsetsListener;
import app.webview.chrome.WebDownloadListener;

import net.garlavel.databinding.ActivityMainBinding;

/**
 * Hosts the main WebView and starts and binds BackgroundWebViewService. While the activity is
 * paused, a one-time WorkManager job takes over, and onResume cancels that job again.
 */
public class MainActivity extends ComponentActivity {
    public static final int DEFAULT_FLAG = 0;

    public ProgressBar progressBar;
    public JsWebChromeClient chromeClient;
    public BackgroundWebViewService backgroundService;
    public BlobDownloadBridge javascriptBridge;
    public EmojiCompatInitializer emojiInitializer;
    public ActivityRefHolder activityHolder;
    public ActivityRefHolder permissionActivityHolder;
    public ActivityMainBinding viewBinding;
    public ValueCallback fileChooserCallback;
    public BackgroundServiceConnection backgroundServiceConnection;
    public ActivityResultLauncher fileChooserLauncher;
    public WebView webView;

    public boolean serviceBound;
    public boolean stopPending;
    public boolean initialized;
    public boolean loaded;
    public String versionName;

    public final ServiceWorkerController serviceWorkerController;
    public final CookieManager cookieManager;

    public final ExecutorService executor;
    public final Handler mainHandler;
    public final MainActivityTask delayedTask;

    /**
     * Registration happens in the constructor so the saved-state provider and context listener
     * exist before onCreate runs.
     */
    public MainActivity() {
        savedStateRegistryController.registry.registerSavedStateProvider("androidx:appcompat", new SavedStateProvider(this));
        addOnContextAvailableListener(new OnContextAvailableListener(this));
        serviceBound = false;
        stopPending = false;
        initialized = false;
        loaded = false;
        versionName = "";
        serviceWorkerController = ServiceWorkerController.getInstance();
        cookieManager = CookieManager.getInstance();
        // A single thread runs submitted tasks one at a time, in order. onDestroy shuts it down.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        // Posted 1 s after onCreate and removed in onDestroy, so it never runs against a destroyed
        // activity.
        delayedTask = new MainActivityTask(this, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("xxxx", "oncreate");
        SplashScreen.Impl splashScreen;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            splashScreen = new SplashScreen.Impl31(this);
        } else {
            splashScreen = new SplashScreen.Impl(this);
        }
        splashScreen.install();

        try {
            PackageInfo packageInfo;
            // From TIRAMISU on, getPackageInfo is called with a flags object. Older releases use
            // the int overload with flags 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageInfo = this.getPackageManager().getPackageInfo(
                        this.getPackageName(),
                        PackageManager.PackageInfoFlags.of(0));
            } else {
                packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            }
            // versionName can be null when the manifest sets none. The user-agent line below
            // handles both null and empty.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }

        // FLAG_SECURE blocks screenshots and screen recording, and shows a blank preview in
        // recents.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Content draws edge to edge. The listener on the decor view is then responsible for the
        // system-bar insets.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        View rootView = this.getWindow().getDecorView();
        rootView.setOnApplyWindowInsetsListener(new SystemBarInsetsListener(this, rootView));

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent; setContentView attaches it below.
        View contentView = inflater.inflate(R.layout.activity_main, null, false);
        boolean isGroup = contentView instanceof ViewGroup;

        // Look up the required views among the children of the inflated root.
        View foundWebView = null;
        // Only the children's subtrees are searched, not the root itself. The first match wins.
        if (isGroup) {
            ViewGroup group = (ViewGroup) contentView;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i).findViewById(R.id.myWebXLayout);
                if (child != null) {
                    foundWebView = child;
                    break;
                }
            }
        }
        WebView boundWebView = (WebView) foundWebView;
        // A missing view fails fast with its resource name instead of failing later on a null.
        if (boundWebView == null) {
            String resourceName = contentView.getResources().getResourceName(R.id.myWebXLayout);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        View foundProgressBar = null;
        if (isGroup) {
            ViewGroup group = (ViewGroup) contentView;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i).findViewById(R.id.progressBar);
                if (child != null) {
                    foundProgressBar = child;
                    break;
                }
            }
        }
        ProgressBar boundProgressBar = (ProgressBar) foundProgressBar;
        if (boundProgressBar == null) {
            String resourceName = contentView.getResources().getResourceName(R.id.progressBar);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // The layout root must be a FrameLayout, or this cast throws ClassCastException.
        FrameLayout layout = (FrameLayout) contentView;
        // From here viewBinding holds the views. The local splashScreen is still used later for
        // its keep-on-screen condition.
        viewBinding = new ActivityMainBinding(layout, boundWebView, boundProgressBar);
        setContentView(layout);

        webView = viewBinding.webView;
        chromeClient = new JsWebChromeClient(this);
        progressBar = viewBinding.progressBar;

        backgroundServiceConnection = new BackgroundServiceConnection(this);
        javascriptBridge = new BlobDownloadBridge(getApplicationContext());
        emojiInitializer = new EmojiCompatInitializer(getApplicationContext(), 1);

        this.activityHolder = new ActivityRefHolder(this, 0);
        this.permissionActivityHolder = new ActivityRefHolder(this, 1);

        EmptyServiceWorkerClient emptyWorkerClient = new EmptyServiceWorkerClient();
        serviceWorkerController.setServiceWorkerClient(emptyWorkerClient);

        // Service-worker requests get the same file and content access and cache mode as the page
        // settings below.
        ServiceWorkerWebSettings workerWebSettings = serviceWorkerController.getServiceWorkerWebSettings();
        workerWebSettings.setAllowContentAccess(true);
        workerWebSettings.setAllowFileAccess(false);
        workerWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // With waivedWhenNotVisible false, the renderer keeps important priority even while
        // hidden.
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
        webView.setLongClickable(false);
        // Methods marked @JavascriptInterface become callable from page scripts as window.Android.
        // The page's scripts depend on this name.
        webView.addJavascriptInterface(javascriptBridge, "Android");
        webView.setDownloadListener(new WebDownloadListener(this));
        webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new JsWebViewClient(this));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setBlockNetworkImage(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setTextZoom(100);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Produces "ChatApp Android/" followed by versionName, or plain "ChatApp Android" when
        // versionName is null or empty.
        String customUA = versionName != null && !versionName.isEmpty() ? "ChatApp Android/" + versionName : "ChatApp Android";
        settings.setUserAgentString(customUA);
        settings.setDefaultTextEncodingName("utf-8");
        // An https page cannot load any http subresource.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setGeolocationEnabled(false);

        ActivityResultContract contract = new ActivityResultContract(2);
        FileChooserCallback resultCallback = new FileChooserCallback(this);
        // The incrementing counter makes each registration key unique, e.g. "activity_rq#0", then
        // "activity_rq#1".
        String requestKey = "activity_rq#" + nextLocalRequestCode.getAndIncrement();
        this.fileChooserLauncher = activityResultRegistry.register(requestKey, this, contract, resultCallback);

        this.getOnBackPressedDispatcher().addCallback(this, new BackNavigationCallback(this));

        splashScreen.setKeepOnScreenCondition(new FileChooserCallback(this));

        mainHandler.postDelayed(delayedTask, 1000L);

        cookieManager.setAcceptCookie(true);
        // Drops cookies without an expiry on every creation; persistent cookies survive. The
        // result arrives asynchronously through the callback.
        cookieManager.removeSessionCookies(new CookieSyncCallback(this, Build.VERSION.SDK_INT));

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        Intent serviceIntent = new Intent(this, BackgroundWebViewService.class);
        serviceIntent.putExtra("started_by", "main_activity");
        serviceIntent.putExtra("needs_foreground", true);

        // The service is started as well as bound, so it outlives the unbind in onDestroy.
        // BIND_ADJUST_WITH_ACTIVITY ties its importance to this activity's visibility.
        startForegroundService(serviceIntent);
        bindService(serviceIntent, backgroundServiceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
        // Battery optimization only changes the log line; the service is started and bound either
        // way.
        if (!isIgnoringBatteryOptimizations) {
            Log.d("xxxx", "bindBackgroundService - restricted by battery optimizations.");
        } else {
            Log.d("xxxx", "bindBackgroundService - is not restricted by battery optimizations.");
        }

        executor.execute(new ActivityTask(10, emojiInitializer));

        {
            // The prompt runs on first launch or whenever versionCode differs from the stored one,
            // upgrade or downgrade. For example, stored 41 and current 42 asks again. If the
            // lookup fails, -1 is stored, which equals the default, so only first run triggers it.
            Activity activity = activityHolder.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                SharedPreferences appPreferences = activity.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE);
                boolean isFirstRun = appPreferences.getBoolean("notification_first_run", true);
                int currentVersionCode = -1;
                try {
                    currentVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("NotificationHelper", "Could not get package info", e);
                }
                int lastVersionCode = appPreferences.getInt("notification_app_version", -1);
                if (isFirstRun || currentVersionCode != lastVersionCode) {
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

                    // The dialog appears only while notifications are off. The version is recorded
                    // either way, so this check runs once per version code.
                    if (notificationManager != null && !notificationManager.areNotificationsEnabled()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
                        builder.setTitle(activity.getString(R.string.notification_disabled_title));
                        builder.setMessage(activity.getString(R.string.notification_disabled_message));

                        builder.setPositiveButton(activity.getString(R.string.yes), new NotificationSettingsListener(activity));
                        builder.setNegativeButton(activity.getString(R.string.no), new DismissClickListener());
                        builder.show();
                    }

                    SharedPreferences.Editor editor = appPreferences.edit();
                    editor.putBoolean("notification_first_run", false);
                    editor.putInt("notification_app_version", currentVersionCode);
                    editor.apply();
                }
            }
        }// end of notifications

        {
            ComponentActivity activity = permissionActivityHolder.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                SharedPreferences appPreferences = activity.getSharedPreferences("permission_prefs", Context.MODE_PRIVATE);
                boolean isFirstRun = appPreferences.getBoolean("permission_first_run", true);
                int currentVersionCode = -1;
                try {
                    currentVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                int lastVersionCode = appPreferences.getInt("permission_app_version", -1);
                if (isFirstRun || currentVersionCode != lastVersionCode) {
                    // Check the SDK version and whether the permission is already granted or not.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                            }
                        } else {
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                    ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                            }
                        }
                    }

                    // Written even when the user denies, so the request is made at most once per
                    // version code. Request code 123 identifies the result.
                    SharedPreferences.Editor editor = appPreferences.edit();
                    editor.putBoolean("permission_first_run", false);
                    editor.putInt("permission_app_version", currentVersionCode);
                    editor.apply();
                }
            }
        }// end of permissions
    }

    @Override
    public final void onDestroy() {
        Log.d("xxxx", "ondestroy");
        super.onDestroy();
        // Stops delayedTask if it has not run yet.
        mainHandler.removeCallbacks(delayedTask);
        if (serviceBound) {
            BackgroundWebViewService ws = backgroundService;
            if (ws != null) {
                // The task runs on the service's own main handler. backgroundService is used only
                // while serviceBound is set.
                ws.mainHandler.post(new ServiceTask(ws, 0));
            }
        }
        stopPending = false;

        // Shutdown executor
        executor.shutdown();
        try {
            // Waits at most 2 s for queued tasks such as the emoji initializer before forcing
            // shutdown.
            if (!executor.awaitTermination(2L, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            // Restores the interrupt flag cleared by the caught exception.
            Thread.currentThread().interrupt();
        }

        // Clean up ServiceWorkerController
        if (serviceWorkerController != null) {
            serviceWorkerController.setServiceWorkerClient(null);
        }

        if (webView != null) {
            // 1. Reset the URL kept by the service.
            if (serviceBound) {
                BackgroundWebViewService ws = backgroundService;
                if (ws != null) {
                    // about:blank is one of the values onResume treats as "no page" and replaces
                    // with the home URL.
                    ws.currentUrl.set("about:blank");
                }
            }

            // 2. Remove the WebView from the layout.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }

            // 3. Stop and pause the WebView.
            webView.stopLoading();
            webView.onPause();

            // 4. Remove all child views and destroy the WebView.
            webView.removeAllViews();
            // destroy comes after detaching and stopping; the WebView must not be touched
            // afterwards, hence the null.
            webView.destroy();
            webView = null;
        }

        // Clean up WebChromeClient

        if (chromeClient != null) {
            // Cancelling answers any pending JavaScript dialog so the page's script is not left
            // waiting.
            if (chromeClient.pendingResult != null) {
                chromeClient.pendingResult.cancel();
                chromeClient.pendingResult = null;
            }
            if (chromeClient.pendingPromptResult != null) {
                chromeClient.pendingPromptResult.cancel();
                chromeClient.pendingPromptResult = null;
            }

            if (chromeClient.dialog != null && chromeClient.dialog.isShowing()) {
                chromeClient.dialog.dismiss();
                chromeClient.dialog = null;
            }

            if (chromeClient.progressTask != null) {
                chromeClient.handler.removeCallbacks(chromeClient.progressTask);
            }
        }

        // ServiceConnection
        if (serviceBound) {
            // Unbinding comes last because the steps above still use backgroundService.
            unbindService(backgroundServiceConnection);
            serviceBound = false;
        }
    }

    @Override
    public final void onPause() {
        Log.d("xxxx", "onpause");
        super.onPause();
        // Pauses only this WebView. Timers are not paused here, but onResume calls resumeTimers.
        if (webView != null)
            webView.onPause();

        //  start the service work manager
        if (serviceBound) {
            BackgroundWebViewService ws = backgroundService;
            if (ws != null) {
                // Marks the foreground WebView inactive and hands the current URL, possibly null,
                // to the service.
                ws.webViewStarted = false;
                ws.scheduleRefresh(false);
                if (webView != null) {
                    String url = webView.getUrl();
                    backgroundService.currentUrl.set(url);

                    // Schedule a one-time start of the background WebView in 10 minutes while connected.
                    LinkedHashSet triggers = new LinkedHashSet<>();
                    NetworkType networkType = NetworkType.CONNECTED;
                    NetworkRequestCompat requestHolder = new NetworkRequestCompat(null);
                    Set contentUriTriggers = CollectionsKt.toSet(triggers);
                    Constraints constraints = new Constraints(requestHolder, networkType, false, false, false, false, -1L, -1L, contentUriTriggers);
                    WorkRequestBuilder builder = new WorkRequestBuilder(0, WebViewStartWorker.class);
                    TimeUnit unit = TimeUnit.MINUTES;
                    // 10 minutes is 600000 ms. The check rejects a delay that would overflow when
                    // added to the current time.
                    builder.workSpec.initialDelay = unit.toMillis(10L);
                    long remainingMillis = Long.MAX_VALUE - System.currentTimeMillis();
                    WorkSpec workSpec = builder.workSpec;
                    if (remainingMillis <= workSpec.initialDelay) {
                        throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!");
                    }
                    workSpec.constraints = constraints;
                    WorkRequest request = builder.build();
                    WorkManagerImpl workManager = WorkManagerImpl.getInstance(backgroundService);
                    // REPLACE under this unique name restarts the 10-minute countdown on every
                    // pause. onResume cancels by the same name, so both strings must match.
                    ExistingWorkPolicy policy = ExistingWorkPolicy.REPLACE;
                    List requests = CollectionsKt.listOf(request);
                    new WorkContinuationImpl(workManager, "net.garlavel.START_WEBVIEW_WORK", policy, requests, 0).enqueue();
                }
            }
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        Log.d("xxxx", "onresume");
        super.onResume();
        if (webView != null) {
            // resumeTimers is process-wide and affects every WebView, including the service's.
            webView.resumeTimers();
            webView.onResume();
        }// end of if

        if (serviceBound) {
            BackgroundWebViewService ws = backgroundService;
            if (ws != null) {
                ws.webViewStarted = true;
                ws.scheduleRefresh(true);

                // Cancel the pending background WebView start.
                WorkManagerImpl workManager = WorkManagerImpl.getInstance(ws);
                Tracer tracer = workManager.configuration.tracer;
                String label = "CancelWorkByName_".concat("net.garlavel.START_WEBVIEW_WORK");
                SerialExecutorImpl serialExecutor = (SerialExecutorImpl) workManager.taskExecutor.serialExecutor;
                // Cancels the one-time start enqueued in onPause, under the same unique name.
                OperationKt.launchOperation(tracer, label, serialExecutor, new CancelWorkRunnable(workManager, 0, "net.garlavel.START_WEBVIEW_WORK"));

                Log.d("xxxx", "stopBackgroundWebView");
                // The background WebView is stopped and blanked so only the visible one keeps a
                // page running.
                if (ws.webView != null) {
                    ws.webView.stopLoading();
                    ws.webView.onPause();
                    ws.webView.loadUrl("about:blank");
                }
                // Reads and clears the flag atomically, so a worker-triggered start forces only
                // one reload.
                boolean fromWorker = backgroundService.startedFromWorker.getAndSet(false);
                if (webView != null && backgroundService != null && serviceBound) {
                    String url = webView.getUrl();
                    // Reloads home after a worker start, or when there is no page, the offline
                    // page or a blank page. Any other page is kept.
                    if (fromWorker ||
                            Objects.equals(url, null) ||
                            Objects.equals(url, "file:///android_asset/no_internet.html") ||
                            Objects.equals(url, "about:blank")) {
                        webView.loadUrl("https://www.chatapp.example/");
                        backgroundService.currentUrl.set("https://www.chatapp.example/");
                    }
                }
                return;
            }
        }

        // No bound service.
        String url = webView.getUrl();
        Log.d("xxxx", "onResume - service not bound." + "https://www.chatapp.example/");

        if (Objects.equals(url, null) ||
                Objects.equals(url, "file:///android_asset/no_internet.html") ||
                Objects.equals(url, "about:blank")) {
            webView.loadUrl("https://www.chatapp.example/");
        }
    }// end of function
}// end of class
