package androidx.core.splashscreen;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/** Stand-in for AndroidX's SplashScreen: install and the keep-on-screen condition. */
public final class SplashScreen {
    private SplashScreen() {
    }

    public interface KeepOnScreenCondition {
        boolean shouldKeepOnScreen();
    }

    public static class Impl {
        public final Activity activity;
        private View contentView;

        public Impl(Activity activity) {
            this.activity = activity;
        }

        /** Finds the window's content view, whose first frame the splash holds back. */
        public void install() {
            contentView = activity.findViewById(android.R.id.content);
        }

        /** No frame is drawn while the condition asks to keep the splash on screen. */
        public void setKeepOnScreenCondition(KeepOnScreenCondition condition) {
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

    /**
     * The API 31+ form. The platform draws the splash itself there and keeps it until the first
     * frame, so holding the first frame back works the same way.
     */
    public static final class Impl31 extends Impl {
        public Impl31(Activity activity) {
            super(activity);
        }
    }
}
