package activitybase;

import android.os.Bundle;

/**
 * Stand-in for AppCompat's "androidx:appcompat" saved-state provider. AppCompat keeps its delegate's
 * state there; this plain Activity has no delegate, so the bundle it saves is empty.
 */
public final class SavedStateProvider {
    public SavedStateProvider(BaseActivity activity) {
    }

    public Bundle saveState() {
        return new Bundle();
    }
}
