package app.webview.chrome;

import android.os.Binder;

import net.garlavel.BackgroundWebViewService;

/** The local binder: a bound activity reaches the service through it. */
public final class ServiceBinder extends Binder {

  public final BackgroundWebViewService service;

  public ServiceBinder(BackgroundWebViewService service) {
    this.service = service;
  }
}
