package app.webview.chrome;

import android.view.View;
import android.view.WindowInsets;

import net.garlavel.MainActivity;

/** Pads the root view by the system bars' insets, since content draws edge to edge. */
public final class SystemBarInsetsListener implements View.OnApplyWindowInsetsListener {

  public final View rootView;

  public SystemBarInsetsListener(MainActivity activity, View rootView) {
    this.rootView = rootView;
  }

  @Override
  public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
    rootView.setPadding(bars.left, bars.top, bars.right, bars.bottom);
    return insets;
  }
}
