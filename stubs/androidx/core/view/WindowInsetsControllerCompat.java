package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/** Stand-in for AndroidX's WindowInsetsControllerCompat: shows and hides the system bars. */
public final class WindowInsetsControllerCompat {
    private WindowInsetsControllerCompat() {
    }

    public abstract static class Impl {
        public abstract void hideSystemBars();

        /** Hidden bars come back for a moment on a swipe from the edge. */
        public abstract void setImmersiveBehavior();

        /** types: WindowInsets.Type values, status bars 1, navigation bars 2, caption bar 4. */
        public abstract void showSystemBars(int types);
    }

    /** The form before API 30, on the decor view's system UI flags. */
    @SuppressWarnings("deprecation")
    public static final class Impl20 extends Impl {
        private final View decorView;

        public Impl20(Window window, SoftwareKeyboardControllerCompat keyboardController) {
            this.decorView = keyboardController.view;
        }

        @Override
        public void hideSystemBars() {
            setFlags(flagsOf(7), true);
        }

        @Override
        public void setImmersiveBehavior() {
            setFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, true);
        }

        @Override
        public void showSystemBars(int types) {
            setFlags(flagsOf(types) | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, false);
        }

        private static int flagsOf(int types) {
            int flags = 0;
            if ((types & 1) != 0) {
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if ((types & 2) != 0) {
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            return flags;
        }

        private void setFlags(int flags, boolean on) {
            int visibility = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(on ? visibility | flags : visibility & ~flags);
        }
    }

    /** The API 30+ form, on the platform's WindowInsetsController. */
    public static final class Impl30 extends Impl {
        private final WindowInsetsController controller;
        public Window mWindow;

        public Impl30(WindowInsetsController controller, SoftwareKeyboardControllerCompat keyboardController) {
            this.controller = controller;
        }

        /** Status, navigation and caption bars (1, 2, 4), the types that showSystemBars(7) brings back. */
        @Override
        public void hideSystemBars() {
            controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars() | WindowInsets.Type.captionBar());
        }

        @Override
        public void setImmersiveBehavior() {
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        @Override
        public void showSystemBars(int types) {
            controller.show(types);
        }
    }
}
