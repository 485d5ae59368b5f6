package androidx.work;

import java.util.Set;

import androidx.work.impl.utils.NetworkRequestCompat;

/** Stand-in for AndroidX WorkManager's Constraints: only the required network type is honoured. */
public final class Constraints {
    public final NetworkType networkType;

    public Constraints(NetworkRequestCompat holder, NetworkType networkType, boolean requiresCharging,
            boolean requiresDeviceIdle, boolean requiresBatteryNotLow, boolean requiresStorageNotLow,
            long contentTriggerUpdateDelay, long contentTriggerMaxDelay, Set<?> contentUriTriggers) {
        this.networkType = networkType;
    }
}
