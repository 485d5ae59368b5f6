package app.webview.chrome;

import android.content.Intent;
import android.util.Pair;
import android.webkit.WebChromeClient;

import androidx.core.splashscreen.SplashScreen;

import java.lang.ref.WeakReference;

import net.garlavel.MainActivity;

/**
 * The file chooser's result callback, and the splash's keep-on-screen condition.
 */
public final class FileChooserCallback implements SplashScreen.KeepOnScreenCondition {

  public final WeakReference<MainActivity> activityRef;

  public FileChooserCallback(MainActivity activity) {
    this.activityRef = new WeakReference<>(activity);
  }

  /** result: the contract's result code and data. A cancelled chooser gives the page null. */
  public void onActivityResult(Pair<Integer, Intent> result) {
    MainActivity activity = activityRef.get();
    if (activity == null) {
      return;
    }
    if (activity.fileChooserCallback != null) {
      activity.fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.first, result.second));
    }
    activity.fileChooserCallback = null;
    activity.stopPending = false;
  }

  /** The splash stays until a page has finished or the 1 s delayed task has run. */
  @Override
  public boolean shouldKeepOnScreen() {
    MainActivity activity = activityRef.get();
    return activity != null && !activity.initialized && !activity.loaded;
  }
}
