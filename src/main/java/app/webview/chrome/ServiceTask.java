package app.webview.chrome;

import net.garlavel.BackgroundWebViewService;

/** Mode 0: the service loads its background WebView, since no page is in front any more. */
public final class ServiceTask implements Runnable {

  public final BackgroundWebViewService service;
  public ServiceTask(BackgroundWebViewService service, int mode) {
    this.service = service;
  }

  @Override
  public void run() {
    service.loadWebView();
  }
}
