package app.webview.chrome;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import net.garlavel.MainActivity;

public final class WebDownloadListener implements DownloadListener {

  public final WeakReference<MainActivity> activityRef;

  public WebDownloadListener(MainActivity activity) {
    this.activityRef = new WeakReference<>(activity);
  }

  @Override
  public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                              long contentLength) {
    MainActivity activity = activityRef.get();
    if (activity == null || url == null) {
      return;
    }
    if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
      DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
      // DownloadManager fetches the file itself, so it needs the page's session cookies and user
      // agent to be let in as the WebView was.
      String cookies = activity.cookieManager.getCookie(url);
      if (cookies != null) {
        request.addRequestHeader("Cookie", cookies);
      }
      request.addRequestHeader("User-Agent", userAgent);
      String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
      request.setMimeType(mimeType);
      request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
      request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
      DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
      manager.enqueue(request);
    } else if (url.startsWith("blob:")) {
      // A blob URL lives only inside the page, so the page reads it and hands it to the bridge
      // as a base64 data URL. JSONObject.quote makes both values safe JS string literals.
      String script = "(function() {"
          + "fetch(" + JSONObject.quote(url) + ").then(function(r) { return r.blob(); })"
          + ".then(function(blob) {"
          + "var reader = new FileReader();"
          + "reader.onload = function() {"
          + "window.Android.saveBase64File(reader.result, blob.type || "
          + JSONObject.quote(mimeType == null ? "" : mimeType) + ");"
          + "};"
          + "reader.readAsDataURL(blob);"
          + "});"
          + "})();";
      activity.webView.evaluateJavascript(script, null);
    } else if (URLUtil.isDataUrl(url)) {
      activity.javascriptBridge.saveBase64File(url, mimeType);
    }
  }
}
