package network;

import android.net.ConnectivityManager;
import android.net.Network;

import net.garlavel.BackgroundWebViewService;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Follows networks with internet for the service: networkAvailable tracks them, and the
 * new-message check is scheduled anew when one comes.
 */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final BackgroundWebViewService service;
    /** The networks with internet that are up; the service stays online while any is. */
    private final Set<Network> networks = ConcurrentHashMap.newKeySet();

    public NetworkStateCallback(int mode, BackgroundWebViewService service) {
        this.service = service;
    }

    @Override
    public void onAvailable(Network network) {
        networks.add(network);
        service.networkAvailable.set(true);
        service.scheduleRefresh(service.webViewStarted);
    }

    @Override
    public void onLost(Network network) {
        networks.remove(network);
        service.networkAvailable.set(!networks.isEmpty());
    }
}
