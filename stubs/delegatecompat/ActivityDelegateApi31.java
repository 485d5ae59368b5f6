package delegatecompat;

import delegate.ActivityDelegate;

import net.garlavel.MainActivity;

/**
 * The API 31+ form of ActivityDelegate. The platform draws the splash itself there and keeps it
 * until the first frame, so holding the first frame back works the same way.
 */
public final class ActivityDelegateApi31 extends ActivityDelegate {
    public ActivityDelegateApi31(MainActivity activity) {
        super(activity);
    }
}
