package z;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for AndroidX's NotificationCompat.Builder: keeps the fields the app sets and builds
 * them with android.app.Notification.Builder.
 */
public final class h {
    public final Context context;
    public final String channelId;
    /** Priority, from -2 (min) to 2 (max). */
    public int h;
    /** Title. */
    public CharSequence e;
    /** Text. */
    public CharSequence f;
    /** Content intent. */
    public PendingIntent g;
    /** Category. */
    public String j;
    /** The notification whose icon, when and flags are copied into the built one. */
    public final Notification n = new Notification();

    public h(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        n.when = System.currentTimeMillis();
    }

    /** Sets or clears a Notification.FLAG_* flag. */
    public void c(int flag, boolean on) {
        if (on) {
            n.flags |= flag;
        } else {
            n.flags &= ~flag;
        }
    }

    /** Cuts over-long text to 5120 characters. */
    public static CharSequence b(CharSequence text) {
        if (text != null && text.length() > 5120) {
            return text.subSequence(0, 5120);
        }
        return text;
    }

    /** Builds the notification. */
    @SuppressWarnings("deprecation")
    public Notification a() {
        Notification built = new Notification.Builder(context, channelId)
                .setSmallIcon(n.icon)
                .setWhen(n.when)
                .setContentTitle(e)
                .setContentText(f)
                .setContentIntent(g)
                .setCategory(j)
                .setPriority(h)
                .build();
        built.flags |= n.flags;
        return built;
    }
}
