package androidx.core.view;

import android.view.View;

/** Stand-in for AndroidX's SoftwareKeyboardControllerCompat: holds the window's decor view. */
public final class SoftwareKeyboardControllerCompat {
    public final View view;

    public SoftwareKeyboardControllerCompat(View view) {
        this.view = view;
    }
}
