package app.webview.chrome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Environment;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import net.garlavel.AppHost;
import net.garlavel.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

/** Downloads a page starts, through the listener and bridge that MainActivity installs. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
  private final MainActivity activity = new AppHost().launch();
  private final DownloadListener listener = shadowOf(activity.webView).getDownloadListener();
  private final ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
  private final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

  @Test
  public void httpsGoesToDownloadManagerWithCookieAndUserAgent() {
    CookieManager.getInstance().setCookie("https://dl.example", "session2=abc");
    listener.onDownloadStart("https://dl.example/get?id=7", "UA/1",
        "attachment; filename=q3.pdf", "application/pdf", 10);
    listener.onDownloadStart("mailto:a@b.example", "UA/1", null, null, 0);

    assertEquals(1, downloads.getRequestCount());
    var request = shadowOf(downloads.getRequest(0));
    assertTrue(request.getRequestHeaders().containsAll(
        List.of(Pair.create("Cookie", "session2=abc"), Pair.create("User-Agent", "UA/1"))));
    assertEquals(new File(dir, "q3.pdf").getPath(), request.getDestination().getPath());
    assertEquals("application/pdf", request.getMimeType());
    assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED,
        request.getNotificationVisibility());
  }

  @Test
  public void dataUrlIsSavedAndNotifiedBadOnesAreNot() throws Exception {
    var bridge = (BlobDownloadBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    bridge.saveBase64File("data:text/plain;base64,@@not base64@@", "text/plain");
    bridge.saveBase64File("https://b.example/a.txt", "text/plain");
    assertEquals("", files());
    assertEquals("", notices());

    listener.onDownloadStart("data:text/plain;base64,SGVsbG8sIHdvcmxkIQ==", "UA/1", null, "text/plain", 13);

    assertEquals("downloadfile.txt", files());
    assertEquals("Hello, world!", Files.readString(new File(dir, "downloadfile.txt").toPath()));
    assertEquals("downloadfile.txt", notices());
  }

  @Test
  public void blobUrlIsReadByThePageAndHandedToTheBridge() throws Exception {
    listener.onDownloadStart("blob:https://chat.example/5e1f", "UA/1", null, "image/png", 4);

    String script = shadowOf(activity.webView).getLastEvaluatedJavascript();
    // JSONObject.quote writes / as \/.
    assertTrue(script, script.replace("\\/", "/").contains("fetch(\"blob:https://chat.example/5e1f\")"));
    assertTrue(script, script.contains("readAsDataURL"));
    assertTrue(script, script.contains("window.Android.saveBase64File(reader.result"));
    assertTrue(BlobDownloadBridge.class.getMethod("saveBase64File", String.class, String.class)
        .isAnnotationPresent(JavascriptInterface.class));
    assertEquals(0, downloads.getRequestCount());
  }

  private String files() {
    return dir.exists() ? String.join(",", dir.list()) : "";
  }

  private String notices() {
    return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().stream()
        .filter(n -> "garlavel_custom_download_service".equals(n.getChannelId()))
        .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
        .collect(Collectors.joining(","));
  }
}
