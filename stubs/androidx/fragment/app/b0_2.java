package androidx.fragment.app;

import activitybase.OnBackPressedCallback;

import net.garlavel.MainActivity;

/** Stand-in for the AndroidX back callback that the app registers: goes back in the WebView's history while it can, else the normal back. */
public final class b0_2 extends OnBackPressedCallback {
    private final MainActivity activity;

    public b0_2(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.webView != null && activity.webView.canGoBack()) {
            activity.webView.goBack();
            return;
        }
        // Stepping aside lets the dispatcher fall through to the activity's own back.
        setEnabled(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        setEnabled(true);
    }
}
