package androidx.activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidX's OnBackPressedDispatcher: a back press goes to the last added enabled
 * callback, else to the activity's normal back.
 */
public final class OnBackPressedDispatcher {
    private final ComponentActivity activity;
    private final List<OnBackPressedCallback> callbacks = new ArrayList<>();

    OnBackPressedDispatcher(ComponentActivity activity) {
        this.activity = activity;
    }

    public void addCallback(ComponentActivity owner, OnBackPressedCallback callback) {
        callbacks.add(callback);
    }

    public void onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            OnBackPressedCallback callback = callbacks.get(i);
            if (callback.isEnabled()) {
                callback.handleOnBackPressed();
                return;
            }
        }
        activity.defaultBack();
    }
}
