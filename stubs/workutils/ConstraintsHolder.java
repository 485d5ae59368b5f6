package workutils;

/** Stand-in for AndroidX WorkManager's NetworkRequestCompat: holds a platform network request (unused here). */
public final class ConstraintsHolder {
    private final Object networkRequest;

    public ConstraintsHolder(Object networkRequest) {
        this.networkRequest = networkRequest;
    }
}
