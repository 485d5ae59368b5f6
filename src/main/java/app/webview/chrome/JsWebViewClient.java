/*
 * Controls navigation and page events for the main activity's WebView. Links on service.example
 * and its subdomains load inside the WebView, other http and https links open in an external app,
 * and any other scheme is neither opened nor loaded. When a page finishes, the activity is marked
 * initialized and a MainActivityTask is queued on its executor. If the render process dies, the
 * WebView is removed and destroyed and MainActivity is started again in a cleared task.
 */
package app.webview.chrome;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import net.garlavel.MainActivity;
import net.garlavel.R;

public final class JsWebViewClient extends WebViewClient {

  public final WeakReference<MainActivity> activityRef;

  public JsWebViewClient(MainActivity activity) {
    this.activityRef = new WeakReference<>(activity);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    Log.d("xxxx", "onPageFinished");
    MainActivity activity = activityRef.get();
    if (activity == null) {
      return;
    }
    if (!activity.initialized) {
      activity.initialized = true;
    }
    if (!activity.isFinishing()) {
      // The mode 1 task is queued only while the activity is not finishing, though initialized is
      // set either way.
      activity.executor.execute(new MainActivityTask(activity, 1));
    }
  }

  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    super.onReceivedError(view, request, error);
    Log.d("xxxx", "onReceivedError");

    if (request.isForMainFrame()) {
      error.getErrorCode();
    }
  }

  @Override
  public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
    MainActivity activity = activityRef.get();
    if (activity == null) {
      // True reports the renderer loss as handled; returning false would make WebView end the
      // app's process.
      return true;
    }
    if (!activity.isFinishing()) {
        // Usunięcie WebView z rodzica, zniszczenie go i restart aktywności
        if (view.getParent() instanceof ViewGroup) {
          ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK finishes the activities in the current task and starts a fresh
        // MainActivity with its own WebView.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
    return true;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    MainActivity activity = activityRef.get();
    if (activity == null) {
      return true;
    }

    Uri uri = request.getUrl();
    String urlString = uri.toString();
    String host = uri.getHost();

    // False lets the WebView load the page itself; a.service.example and service.example match,
    // but badservice.example does not, as the suffix check needs the dot.
    if (host != null && (host.equals("service.example") || host.endsWith(".service.example"))) {
      return false;
    }

    String scheme = uri.getScheme();
    // Only http and https are handed to an external viewer; other schemes such as mailto fall
    // through to the final true and go nowhere.
    if ("https".equals(scheme) || "http".equals(scheme)) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        Log.w("MyWebViewClient", "Nie znaleziono aplikacji do otwarcia linku: " + urlString);
        Toast.makeText(activity, R.string.no_browser_found, Toast.LENGTH_SHORT).show();
      }
    }

    return true;
  }

}
