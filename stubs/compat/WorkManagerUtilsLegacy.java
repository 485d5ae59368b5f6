package compat;

import android.view.View;
import android.view.Window;

import androidx.fragment.app.m_2;

/** The form of WorkManagerUtils before API 30, on the decor view's system UI flags. */
@SuppressWarnings("deprecation")
public final class WorkManagerUtilsLegacy extends WorkManagerUtils {
    private final View decorView;

    public WorkManagerUtilsLegacy(Window window, m_2 keyboardController) {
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
