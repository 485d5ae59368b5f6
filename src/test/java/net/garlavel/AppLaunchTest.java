package net.garlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    @Test
    public void appLaunchesWithTheChatPageAndTheServiceInForeground() {
        AppHost host = new AppHost();
        MainActivity activity = host.launch();

        assertTrue(host.app instanceof MyApplication);
        assertTrue(activity.isResumed());
        assertEquals("https://www.chatapp.example/", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("ChatApp Android/1.0", activity.webView.getSettings().getUserAgentString());
        assertEquals("garlavel_bg_service", shadowOf(host.service.get()).getLastForegroundNotification().getChannelId());
    }
}
