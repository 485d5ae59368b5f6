package androidx.activity.result;

import android.content.Intent;

import androidx.activity.ComponentActivity;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Stand-in for AndroidX's ActivityResultLauncher: starts the contract's intent for a result under
 * the request code that the registry gave.
 */
public final class ActivityResultLauncher {
    private final ComponentActivity activity;
    private final int requestCode;
    private final ActivityResultContract contract;

    public ActivityResultLauncher(ComponentActivity activity, int requestCode, ActivityResultContract contract) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
    }

    public void launch(Intent input) {
        activity.startActivityForResult(contract.createIntent(input), requestCode);
    }
}
