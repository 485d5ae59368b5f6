package net.garlavel;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InsetsController;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsets.Type;
import android.view.WindowInsetsController;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.RoboCookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The page screen's jobs, driven through MainActivity's WebView clients. */
@RunWith(RobolectricTestRunner.class)
public class PageScreenTest {
    private static final String HOME = "https://www.chatapp.example/";
    private final AppHost host = new AppHost();
    private final List<Object> answered = new ArrayList<>();
    private MainActivity a;
    private WebView w;
    private WebChromeClient c;
    private WebViewClient v;
    private JsPromptResult last;

    private void launch() {
        a = host.launch();
        w = a.webView;
        c = shadowOf(w).getWebChromeClient();
        v = shadowOf(w).getWebViewClient();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** Shows a JS dialog, checks its strings, presses button (0: cancel); true if the page got a confirm. */
    private boolean answer(Consumer<JsPromptResult> show, String title, int button) {
        last = new JsPromptResult(answered::add);
        show.accept(last);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(d).getTitle().toString());
        assertEquals("m", shadowOf(d).getMessage().toString());
        if (button == 0) d.cancel(); else d.getButton(button).performClick();
        idle(0);
        // Robolectric's JsResult.cancel() only records the cancel; confirm() reaches the receiver.
        boolean confirmed = answered.remove(last);
        assertNotEquals(confirmed, shadowOf(last).wasCancelled());
        assertTrue(answered.isEmpty());
        return confirmed && last.getResult();
    }

    @Test
    public void jsDialogsAnswerThePage() {
        launch();
        assertTrue(answer(r -> c.onJsAlert(w, HOME, "m", r), "Message", BUTTON_POSITIVE));
        assertFalse(answer(r -> c.onJsAlert(w, HOME, "m", r), "Message", 0));
        assertTrue(answer(r -> c.onJsConfirm(w, HOME, "m", r), "Confirm", BUTTON_POSITIVE));
        assertFalse(answer(r -> c.onJsConfirm(w, HOME, "m", r), "Confirm", BUTTON_NEGATIVE));
        assertFalse(answer(r -> c.onJsConfirm(w, HOME, "m", r), "Confirm", 0));
        assertTrue(answer(r -> c.onJsPrompt(w, HOME, "m", "typed", r), "Enter a value", BUTTON_POSITIVE));
        assertEquals("typed", last.getStringResult());
        assertFalse(answer(r -> c.onJsPrompt(w, HOME, "m", "", r), "Enter a value", BUTTON_NEGATIVE));
        assertFalse(answer(r -> c.onJsPrompt(w, HOME, "m", "", r), "Enter a value", 0));
        String leave = "Leave this page?";
        assertTrue(answer(r -> c.onJsBeforeUnload(w, HOME, "m", r), leave, BUTTON_POSITIVE));
        assertFalse(answer(r -> c.onJsBeforeUnload(w, HOME, "m", r), leave, BUTTON_NEGATIVE));
        assertFalse(answer(r -> c.onJsBeforeUnload(w, HOME, "m", r), leave, 0));
    }

    @Test
    public void progressBarHides200msAfterFullProgress() {
        launch();
        c.onProgressChanged(w, 100);
        idle(199);
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        idle(1);
        assertEquals(View.GONE, a.progressBar.getVisibility());
        c.onProgressChanged(w, 30);
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        assertEquals(30, a.progressBar.getProgress());
    }

    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, args) -> Uri.parse(url));
    }

    @Test
    public void linksLoadInPlaceOrOpenAnApp() {
        launch();
        assertFalse(v.shouldOverrideUrlLoading(w, request("https://service.example/a")));
        assertFalse(v.shouldOverrideUrlLoading(w, request("https://chat.service.example/b")));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(v.shouldOverrideUrlLoading(w, request("https://other.example/c")));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://other.example/c", view.getDataString());
        assertTrue(v.shouldOverrideUrlLoading(w, request("tel:123")));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(host.app).checkActivities(true);
        assertTrue(v.shouldOverrideUrlLoading(w, request("http://other.example/d")));
        assertEquals("No app found to open this link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rendererCrashRestartsTheActivity() {
        launch();
        RenderProcessGoneDetail detail = new RenderProcessGoneDetail() {
            @Override public boolean didCrash() { return true; }
            @Override public int rendererPriorityAtExit() { return 0; }
        };
        assertTrue(v.onRenderProcessGone(w, detail));
        assertNull(w.getParent());
        assertTrue(shadowOf(w).wasDestroyCalled());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    private final WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[0]; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
    };

    private Intent choose(int resultCode, Intent data) {
        ValueCallback<Uri[]> page = answered::add;
        assertTrue(a.chromeClient.onShowFileChooser(w, page, params));
        Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(sent, resultCode, data);
        assertNull(a.fileChooserCallback);
        assertFalse(a.stopPending);
        return sent;
    }

    /** Chromium's parseFileChooserResult, which Robolectric's WebView leaves out. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            return uri == null ? null : new Uri[] {uri};
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileUploadHandsThePickedFileToThePage() {
        launch();
        Uri file = Uri.parse("content://files/1");
        assertEquals(Intent.ACTION_GET_CONTENT, choose(Activity.RESULT_OK, new Intent().setData(file)).getAction());
        assertArrayEquals(new Uri[] {file}, (Uri[]) answered.remove(0));
        choose(Activity.RESULT_CANCELED, null);
        assertEquals(1, answered.size());
        assertNull(answered.get(0));
        // With no app to pick files, or with the screen finishing, the page gets null and true
        // keeps WebView from answering the callback a second time.
        shadowOf(a.getApplication()).checkActivities(true);
        assertTrue(a.chromeClient.onShowFileChooser(w, answered::add, params));
        assertEquals("Cannot open the file chooser", ShadowToast.getTextOfLatestToast());
        assertFalse(a.stopPending);
        a.finish();
        assertTrue(a.chromeClient.onShowFileChooser(w, answered::add, params));
        assertEquals(Arrays.asList(null, null, null), answered);
    }

    @Test
    public void fullScreenVideoHidesAndRestoresTheSystemBars() {
        launch();
        View video = new View(a);
        View decor = a.getWindow().getDecorView();
        InsetsController bars = (InsetsController) a.getWindow().getInsetsController();
        a.chromeClient.onShowCustomView(video, () -> answered.add("hidden"));
        assertSame(decor, video.getParent());
        assertEquals(0, bars.getRequestedVisibleTypes() & (Type.statusBars() | Type.navigationBars()));
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.getSystemBarsBehavior());
        a.chromeClient.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(Type.systemBars(), bars.getRequestedVisibleTypes() & Type.systemBars());
        assertEquals(List.of("hidden"), answered);
    }

    @Test
    public void backGoesThroughTheHistoryThenLeaves() {
        launch();
        shadowOf(w).pushEntryToHistory(HOME);
        shadowOf(w).pushEntryToHistory(HOME + "chat");
        a.onBackPressed();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertTrue(a.isFinishing());
    }

    @Test
    public void contentDrawsEdgeToEdgePaddedByTheSystemBars() {
        launch();
        assertFalse(a.getWindow().decorFitsSystemWindows());
        View decor = a.getWindow().getDecorView();
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
        assertArrayEquals(new int[] {1, 2, 3, 4}, new int[] {decor.getPaddingLeft(), decor.getPaddingTop(),
                decor.getPaddingRight(), decor.getPaddingBottom()});
    }

    private boolean firstFrameHeld() {
        // dispatchOnPreDraw answers true when a listener cancels the frame.
        return a.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw();
    }

    @Test
    public void splashHoldsTheFirstFrameUntilAPageOrOneSecond() {
        launch();
        assertTrue(firstFrameHeld());
        v.onPageFinished(w, HOME);
        assertFalse(firstFrameHeld());
        long created = SystemClock.uptimeMillis();
        launch();
        idle(created + 999 - SystemClock.uptimeMillis());
        assertTrue(firstFrameHeld());
        idle(1);
        assertFalse(firstFrameHeld());
    }

    @Test
    public void cookiesAreWrittenAfterSessionCookiesGoAndAfterEachPage() throws Exception {
        int[] flushes = {0};
        RoboCookieManager cookies = new RoboCookieManager() {
            @Override public void flush() { flushes[0]++; }
        };
        ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", cookies);
        cookies.setCookie(HOME, "session=1");
        cookies.setCookie(HOME, "kept=2; Expires=Wed, 01 Jan 2200 00:00:00 GMT");
        launch();
        assertEquals("kept=2", CookieManager.getInstance().getCookie(HOME));
        assertEquals(1, flushes[0]);
        v.onPageFinished(w, HOME);
        a.executor.submit(() -> { }).get();
        assertEquals(2, flushes[0]);
    }

    @Test
    public void notificationsOffPromptShowsOncePerVersion() {
        shadowOf(host.app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        launch();
        assertNull(shadowOf(a).getLastRequestedPermission());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notifications are off", shadowOf(d).getTitle().toString());
        d.getButton(BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("net.garlavel", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(d.isShowing());
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        a.getSharedPreferences("notification_prefs", 0).edit().putInt("notification_app_version", 0).commit();
        launch();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        d.getButton(BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void emojiInitializerRunsOnTheExecutor() throws Exception {
        launch();
        a.executor.submit(() -> { }).get();
        assertTrue(a.emojiInitializer.loaded);
    }
}
