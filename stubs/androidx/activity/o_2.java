package androidx.activity;

import android.content.pm.PackageManager;

/** Stand-in for AndroidX's PackageManager compat: the flags object of API 33's getPackageInfo. */
public final class o_2 {
    private o_2() {
    }

    public static PackageManager.PackageInfoFlags c() {
        return PackageManager.PackageInfoFlags.of(0);
    }
}
