/*
 * A dialog button listener that opens the system notification settings screen for this app, naming
 * the activity's package as the target.
 */
package app.webview.chrome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** Opens notification settings. */
public final class NotificationSettingsListener implements DialogInterface.OnClickListener {

  public final Activity activity;

  public NotificationSettingsListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent();
    // This action needs API 26 or later, where ACTION_APP_NOTIFICATION_SETTINGS exists.
    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
    activity.startActivity(intent);
  }
}
