package androidx.activity.result;

import android.content.Intent;

import activitybase.BaseActivity;

import androidx.fragment.app.f0;

/**
 * Stand-in for AndroidX's ActivityResultLauncher: starts the contract's intent for a result under
 * the request code that the registry gave.
 */
public final class d_2 {
    private final BaseActivity activity;
    private final int requestCode;
    private final f0 contract;

    public d_2(BaseActivity activity, int requestCode, f0 contract) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
    }

    public void launch(Intent input) {
        activity.startActivityForResult(contract.createIntent(input), requestCode);
    }
}
