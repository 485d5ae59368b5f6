package net.garlavel.databinding;

import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** The view binding of R.layout.activity_main. */
public final class ActivityMainBinding {
    public final WebView webView;
    public final ProgressBar progressBar;

    public ActivityMainBinding(FrameLayout root, WebView webView, ProgressBar progressBar) {
        this.webView = webView;
        this.progressBar = progressBar;
    }
}
