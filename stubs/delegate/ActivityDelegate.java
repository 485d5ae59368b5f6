package delegate;

import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.webview.chrome.FileChooserCallback;

import net.garlavel.MainActivity;

/**
 * Stand-in for AndroidX's SplashScreen (setup, keep-on-screen condition) and, in its other
 * constructor, the activity's view binding.
 */
public class ActivityDelegate {
    public final MainActivity activity;
    public final WebView webView;
    public final ProgressBar progressBar;
    private View contentView;

    public ActivityDelegate(MainActivity activity) {
        this.activity = activity;
        this.webView = null;
        this.progressBar = null;
    }

    /** The view binding of R.layout.activity_main. */
    public ActivityDelegate(FrameLayout root, WebView webView, ProgressBar progressBar) {
        this.activity = null;
        this.webView = webView;
        this.progressBar = progressBar;
    }

    /** Finds the window's content view, whose first frame the splash holds back. */
    public void setup() {
        contentView = activity.findViewById(android.R.id.content);
    }

    /** No frame is drawn while the condition asks to keep the splash on screen. */
    public void setChooserCallback(FileChooserCallback condition) {
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (condition.shouldKeepOnScreen()) {
                    return false;
                }
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }
}
