package compat;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.fragment.app.m_2;

/** The API 30+ form of WorkManagerUtils, on the platform's WindowInsetsController. */
public final class WorkManagerUtilsApi30 extends WorkManagerUtils {
    private final WindowInsetsController controller;
    public Window window;

    public WorkManagerUtilsApi30(WindowInsetsController controller, m_2 keyboardController) {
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
