package app.webview.chrome;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.ref.WeakReference;

import net.garlavel.MainActivity;

/** Sets the activity's backgroundService and serviceBound while the service is bound. */
public final class BackgroundServiceConnection implements ServiceConnection {

  public final WeakReference<MainActivity> activityRef;

  public BackgroundServiceConnection(MainActivity activity) {
    this.activityRef = new WeakReference<>(activity);
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    MainActivity activity = activityRef.get();
    if (activity != null) {
      activity.backgroundService = ((ServiceBinder) binder).service;
      activity.serviceBound = true;
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    MainActivity activity = activityRef.get();
    if (activity != null) {
      activity.backgroundService = null;
      activity.serviceBound = false;
    }
  }
}
