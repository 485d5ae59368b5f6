package activitybase;

import android.content.Context;

/**
 * Stand-in for AppCompat's context-available hook: runs before the activity's onCreate body and
 * takes back the state that SavedStateProvider saved under "androidx:appcompat".
 */
public final class ContextAvailableListener {
    private final BaseActivity activity;

    public ContextAvailableListener(BaseActivity activity) {
        this.activity = activity;
    }

    public void onContextAvailable(Context context) {
        activity.savedStateRegistryController.registry.consumeRestoredStateForKey("androidx:appcompat");
    }
}
