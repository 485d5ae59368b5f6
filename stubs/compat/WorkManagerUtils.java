package compat;

/** Stand-in for AndroidX's WindowInsetsControllerCompat: shows and hides the system bars. */
public abstract class WorkManagerUtils {
    public abstract void hideSystemBars();

    /** Hidden bars come back for a moment on a swipe from the edge. */
    public abstract void setImmersiveBehavior();

    /** types: WindowInsets.Type values, status bars 1, navigation bars 2, caption bar 4. */
    public abstract void showSystemBars(int types);
}
