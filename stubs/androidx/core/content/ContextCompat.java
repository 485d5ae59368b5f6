package androidx.core.content;

import android.content.Context;

/** Stand-in for AndroidX's ContextCompat permission check. */
public class ContextCompat {
    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
