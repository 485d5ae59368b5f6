package app.webview.chrome;

import android.webkit.ValueCallback;

import java.lang.ref.WeakReference;

import net.garlavel.MainActivity;

/** Writes the cookie store to disk once the session cookies have been removed. */
public final class CookieSyncCallback implements ValueCallback<Boolean> {

  public final WeakReference<MainActivity> activityRef;
  public CookieSyncCallback(MainActivity activity, int sdkInt) {
    this.activityRef = new WeakReference<>(activity);
  }

  @Override
  public void onReceiveValue(Boolean removed) {
    MainActivity activity = activityRef.get();
    if (activity != null) {
      activity.cookieManager.flush();
    }
  }
}
