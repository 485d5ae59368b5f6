package net.garlavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the app comes up in Robolectric and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() {
        AppHost host = new AppHost();
        MainActivity activity = host.launch();
        Notification foreground = shadowOf(host.service.get()).getLastForegroundNotification();
        System.out.println("Application:  " + host.app.getClass().getName());
        System.out.println("MainActivity: " + (activity.isResumed() ? "resumed" : "not resumed"));
        System.out.println("WebView URL:  " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("User agent:   " + activity.webView.getSettings().getUserAgentString());
        System.out.println("Service:      bound " + activity.serviceBound + ", foreground notification \""
                + foreground.extras.getCharSequence(Notification.EXTRA_TITLE) + "\": \""
                + foreground.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
    }
}
