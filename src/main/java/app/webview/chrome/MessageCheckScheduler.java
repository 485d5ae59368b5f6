package app.webview.chrome;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import net.garlavel.BackgroundWebViewService;
import net.garlavel.MainActivity;
import net.garlavel.R;

/**
 * Runs on the service's executor: replaces the pending new-message check with a repeating one,
 * first run at once, or after one period when delayed (the activity's page is in front).
 */
public final class MessageCheckScheduler implements Runnable {

  public static final long PERIOD_SECONDS = 60;

  public final BackgroundWebViewService service;
  public final boolean delayed;

  public MessageCheckScheduler(BackgroundWebViewService service, boolean delayed) {
    this.service = service;
    this.delayed = delayed;
  }

  @Override
  public void run() {
    if (service.scheduledTask != null) {
      service.scheduledTask.cancel(false);
    }
    service.scheduledTask = service.executor.scheduleWithFixedDelay(
        this::checkMessages, delayed ? PERIOD_SECONDS : 0, PERIOD_SECONDS, TimeUnit.SECONDS);
  }

  /**
   * The session is the session2 cookie. A new session is adopted with its last-message2 time and
   * no notification; after that, a later last-message2 time is one new message.
   */
  public void checkMessages() {
    if (!service.networkAvailable.get()) {
      return;
    }
    String session = service.getCookieValue("session2");
    if (session == null) {
      return;
    }
    Long messageTime = parseTime(service.getCookieValue("last-message2"));
    SharedPreferences.Editor editor = service.prefs.edit();
    if (!Objects.equals(session, service.sessionToken.get())) {
      service.sessionToken.set(session);
      editor.putString("session2", session);
      if (messageTime != null) {
        service.lastMessageTime.set(messageTime);
        editor.putLong("lastMessage", messageTime);
      }
      editor.apply();
      return;
    }
    if (messageTime == null || messageTime <= service.lastMessageTime.get()) {
      return;
    }
    service.lastMessageTime.set(messageTime);
    editor.putLong("lastMessage", messageTime).apply();
    notifyNewMessage(messageTime);
  }

  /**
   * A number of seconds that java.time cannot turn into a date is no time either: formatting it
   * would throw and end the repeating check for good.
   */
  private static Long parseTime(String value) {
    try {
      if (value == null) {
        return null;
      }
      long time = Long.parseLong(value.trim());
      Instant.ofEpochSecond(time).atZone(ZoneId.systemDefault());
      return time;
    } catch (NumberFormatException | DateTimeException e) {
      return null;
    }
  }

  /** time: seconds since the epoch, shown in the device's zone. */
  private void notifyNewMessage(long time) {
    int id = service.requestCounter.incrementAndGet();
    PendingIntent openApp = PendingIntent.getActivity(service, id, new Intent(service, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "garlavel_new_message_service");
    builder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength(service.getString(R.string.message_channel_name));
    builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength(service.timestampFormat.format(Instant.ofEpochSecond(time).atZone(ZoneId.systemDefault())));
    builder.mNotification.icon = R.mipmap.ic_launcher;
    builder.mCategory = Notification.CATEGORY_MESSAGE;
    builder.mContentIntent = openApp;
    builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
    service.notificationManager.notify(id, builder.build());
  }
}
