package androidx.activity.contextaware;

import android.content.Context;

import androidx.activity.ComponentActivity;

/**
 * Stand-in for AppCompat's context-available hook: runs before the activity's onCreate body and
 * takes back the state that SavedStateProvider saved under "androidx:appcompat".
 */
public final class OnContextAvailableListener {
    private final ComponentActivity activity;

    public OnContextAvailableListener(ComponentActivity activity) {
        this.activity = activity;
    }

    public void onContextAvailable(Context context) {
        activity.savedStateRegistryController.registry.consumeRestoredStateForKey("androidx:appcompat");
    }
}
