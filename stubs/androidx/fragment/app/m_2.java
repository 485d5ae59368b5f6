package androidx.fragment.app;

import android.view.View;

/** Stand-in for AndroidX's SoftwareKeyboardControllerCompat: holds the window's decor view. */
public final class m_2 {
    public final View view;

    public m_2(View view) {
        this.view = view;
    }
}
