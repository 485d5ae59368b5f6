package permissions;

import android.app.Activity;
import android.content.Context;

/** Stand-in for AndroidX's ContextCompat/ActivityCompat permission calls. */
public final class PermissionCompat {
    private PermissionCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
