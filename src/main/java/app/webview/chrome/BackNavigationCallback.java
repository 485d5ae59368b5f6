package app.webview.chrome;

import androidx.activity.OnBackPressedCallback;

import net.garlavel.MainActivity;

/** The back callback that MainActivity registers: goes back in the WebView's history while it can, else the normal back. */
public final class BackNavigationCallback extends OnBackPressedCallback {
  private final MainActivity activity;

  public BackNavigationCallback(MainActivity activity) {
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
