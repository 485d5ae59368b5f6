package net.garlavel;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no ServiceWorkerController; this host part keeps the client and settings. */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
    public static ServiceWorkerClient client;

    @Implementation
    protected static ServiceWorkerController getInstance() {
        ServiceWorkerWebSettings settings = new ServiceWorkerWebSettings() {
            int cacheMode;
            boolean contentAccess, fileAccess, blockNetworkLoads;
            @Override public void setCacheMode(int mode) { cacheMode = mode; }
            @Override public int getCacheMode() { return cacheMode; }
            @Override public void setAllowContentAccess(boolean allow) { contentAccess = allow; }
            @Override public boolean getAllowContentAccess() { return contentAccess; }
            @Override public void setAllowFileAccess(boolean allow) { fileAccess = allow; }
            @Override public boolean getAllowFileAccess() { return fileAccess; }
            @Override public void setBlockNetworkLoads(boolean block) { blockNetworkLoads = block; }
            @Override public boolean getBlockNetworkLoads() { return blockNetworkLoads; }
        };
        return new ServiceWorkerController() {
            @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return settings; }
            @Override public void setServiceWorkerClient(ServiceWorkerClient c) { client = c; }
        };
    }
}
