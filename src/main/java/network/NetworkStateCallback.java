package network;

import android.net.ConnectivityManager;
import android.net.Network;

import net.garlavel.BackgroundWebViewService;

/**
 * Follows networks with internet for the service: networkAvailable tracks them, and the
 * new-message check is scheduled anew when one comes.
 */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final BackgroundWebViewService service;

    public NetworkStateCallback(int mode, BackgroundWebViewService service) {
        this.service = service;
    }

    @Override
    public void onAvailable(Network network) {
        service.networkAvailable.set(true);
        service.scheduleRefresh(service.webViewStarted);
    }

    @Override
    public void onLost(Network network) {
        service.networkAvailable.set(false);
    }
}
