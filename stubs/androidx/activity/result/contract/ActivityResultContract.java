package androidx.activity.result.contract;

import android.content.Intent;
import android.util.Pair;

/**
 * Stand-in for AndroidX's StartActivityForResult contract (mode 2): the intent goes out as it is,
 * and the result comes back as the result code and the data.
 */
public final class ActivityResultContract {
    public final int mode;

    public ActivityResultContract(int mode) {
        this.mode = mode;
    }

    public Intent createIntent(Intent input) {
        return input;
    }

    public Pair<Integer, Intent> parseResult(int resultCode, Intent data) {
        return Pair.create(resultCode, data);
    }
}
