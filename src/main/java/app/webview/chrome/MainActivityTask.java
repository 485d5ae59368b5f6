package app.webview.chrome;

import java.lang.ref.WeakReference;

import net.garlavel.MainActivity;

/** Mode 0: marks the activity loaded (ends the splash). Mode 1: writes the cookies to disk. */
public final class MainActivityTask implements Runnable {

  public final WeakReference<MainActivity> activityRef;
  public final int mode;

  public MainActivityTask(MainActivity activity, int mode) {
    this.activityRef = new WeakReference<>(activity);
    this.mode = mode;
  }

  @Override
  public void run() {
    MainActivity activity = activityRef.get();
    if (activity == null) {
      return;
    }
    if (mode == 0) {
      activity.loaded = true;
    } else {
      // The background service's WebView reads the same store, so it sees the session.
      activity.cookieManager.flush();
    }
  }
}
