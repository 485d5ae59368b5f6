package androidx.activity.result;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContract;

import app.webview.chrome.FileChooserCallback;

/**
 * Stand-in for AndroidX's ActivityResultRegistry: each registered key gets a request code, and a
 * result with that code is parsed by its contract and handed to its callback.
 */
public final class ActivityResultRegistry {
    private final Map<String, Integer> requestCodes = new HashMap<>();
    private final Map<Integer, ActivityResultContract> contracts = new HashMap<>();
    private final Map<Integer, FileChooserCallback> callbacks = new HashMap<>();

    public ActivityResultLauncher register(String key, ComponentActivity owner, ActivityResultContract contract, FileChooserCallback callback) {
        Integer requestCode = requestCodes.get(key);
        if (requestCode == null) {
            // Above the 16-bit range that activities use for their own request codes.
            requestCode = 0x10000 + requestCodes.size();
            requestCodes.put(key, requestCode);
        }
        contracts.put(requestCode, contract);
        callbacks.put(requestCode, callback);
        return new ActivityResultLauncher(owner, requestCode, contract);
    }

    /** Returns false when the request code is not one of this registry's. */
    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        FileChooserCallback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(contracts.get(requestCode).parseResult(resultCode, data));
        return true;
    }
}
