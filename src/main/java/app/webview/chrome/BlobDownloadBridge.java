package app.webview.chrome;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.garlavel.R;

/** Exposed to page scripts as window.Android; saves files the page hands over as data URLs. */
public final class BlobDownloadBridge {

  public final Context context;

  public BlobDownloadBridge(Context context) {
    this.context = context;
  }

  /** Called on the WebView's JavaBridge thread, so file work here does not block the UI. */
  @JavascriptInterface
  public void saveBase64File(String dataUrl, String mimeType) {
    // Expected form: data:<mime>;base64,<payload>.
    int comma = dataUrl == null ? -1 : dataUrl.indexOf(',');
    if (comma < 0 || !dataUrl.startsWith("data:") || !dataUrl.substring(0, comma).endsWith(";base64")) {
      Log.w("BlobDownloadBridge", "Not a base64 data URL");
      return;
    }
    byte[] bytes;
    try {
      bytes = Base64.decode(dataUrl.substring(comma + 1), Base64.DEFAULT);
    } catch (IllegalArgumentException e) {
      Log.w("BlobDownloadBridge", "Undecodable data URL", e);
      return;
    }
    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    dir.mkdirs();
    // Given the whole data URL, guessFileName (up to target SDK 34) takes the payload after its
    // last '/' as the name, so it gets only the scheme: "downloadfile" with the MIME's extension.
    String name = URLUtil.guessFileName("data:", null, mimeType);
    File file = new File(dir, name);
    // Every such name is the same, so a taken one becomes "name (1).ext" and so on, as Android
    // does, instead of overwriting an earlier download.
    int dot = name.lastIndexOf('.');
    for (int i = 1; file.exists(); i++) {
      file = new File(dir, dot < 0 ? name + " (" + i + ")"
          : name.substring(0, dot) + " (" + i + ")" + name.substring(dot));
    }
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(bytes);
    } catch (IOException e) {
      Log.e("BlobDownloadBridge", "Cannot save " + file, e);
      return;
    }
    // The channel is created by BackgroundWebViewService.onCreate.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "garlavel_custom_download_service");
    builder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength(context.getString(R.string.download_complete_title));
    builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength(file.getName());
    builder.mNotification.icon = R.mipmap.ic_launcher;
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Names in Downloads are unique, so each saved file gets its own notification.
    manager.notify(file.getName().hashCode(), builder.build());
  }
}
