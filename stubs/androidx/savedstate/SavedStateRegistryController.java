package androidx.savedstate;

/** Stand-in for AndroidX's SavedStateRegistryController: owns the activity's registry. */
public final class SavedStateRegistryController {
    public final SavedStateRegistry registry = new SavedStateRegistry();
}
