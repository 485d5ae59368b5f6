package androidx.work.impl.utils;

/** Stand-in for AndroidX WorkManager's NetworkRequestCompat: holds a platform network request (unused here). */
public final class NetworkRequestCompat {
    private final Object networkRequest;

    public NetworkRequestCompat(Object networkRequest) {
        this.networkRequest = networkRequest;
    }
}
