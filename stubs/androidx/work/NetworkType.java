package androidx.work;

/** Stand-in for AndroidX WorkManager's NetworkType: the network a request needs before it runs. */
public enum NetworkType {
    CONNECTED
}
