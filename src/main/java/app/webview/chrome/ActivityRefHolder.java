/*
 * Wraps a MainActivity in a weak reference, so this holder alone does not keep it alive.
 */
package app.webview.chrome;

import java.lang.ref.WeakReference;

import net.garlavel.MainActivity;

public final class ActivityRefHolder {
    public final WeakReference<MainActivity> activityRef;

    public ActivityRefHolder(MainActivity activity, int flag) {
        activityRef = new WeakReference<MainActivity>(activity);
    }
}
