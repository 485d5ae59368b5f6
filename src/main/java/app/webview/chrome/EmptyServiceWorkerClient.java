package app.webview.chrome;

import android.webkit.ServiceWorkerClient;

/** Intercepts no service-worker request: each one goes to the network as usual. */
public final class EmptyServiceWorkerClient extends ServiceWorkerClient {
}
