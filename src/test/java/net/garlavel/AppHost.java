package net.garlavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part that Robolectric leaves out: BackgroundWebViewService is created, bound and
 * handed each start that the app asks for, as Android would.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<BackgroundWebViewService> service =
            Robolectric.buildService(BackgroundWebViewService.class).create();
    public ActivityController<MainActivity> activity;
    private int startId;

    public AppHost() {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundWebViewService.class), service.get().onBind(null));
    }

    /** MainActivity created, started and resumed, its service bound and started. */
    public MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        deliverStarts();
        return activity.get();
    }

    /** Hands the service every start recorded since the last call. */
    public void deliverStarts() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
