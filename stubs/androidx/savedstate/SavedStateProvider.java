package androidx.savedstate;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

/**
 * Stand-in for AppCompat's "androidx:appcompat" saved-state provider. AppCompat keeps its delegate's
 * state there; this plain Activity has no delegate, so the bundle it saves is empty.
 */
public final class SavedStateProvider {
    public SavedStateProvider(ComponentActivity activity) {
    }

    public Bundle saveState() {
        return new Bundle();
    }
}
