package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/** Stand-in for AndroidX's NotificationCompat. */
public final class NotificationCompat {
    public static final int PRIORITY_MIN = -2;

    private NotificationCompat() {
    }

    /**
     * Stand-in for NotificationCompat.Builder: keeps the fields the app sets and builds them with
     * android.app.Notification.Builder.
     */
    public static final class Builder {
        public final Context mContext;
        public final String mChannelId;
        /** Priority, from -2 (min) to 2 (max). */
        public int mPriority;
        public CharSequence mContentTitle;
        public CharSequence mContentText;
        public PendingIntent mContentIntent;
        public String mCategory;
        /** The notification whose icon, when and flags are copied into the built one. */
        public final Notification mNotification = new Notification();

        public Builder(Context context, String channelId) {
            this.mContext = context;
            this.mChannelId = channelId;
            mNotification.when = System.currentTimeMillis();
        }

        /** Sets or clears a Notification.FLAG_* flag. */
        public void setFlag(int flag, boolean on) {
            if (on) {
                mNotification.flags |= flag;
            } else {
                mNotification.flags &= ~flag;
            }
        }

        /** Cuts over-long text to 5120 characters. */
        public static CharSequence limitCharSequenceLength(CharSequence text) {
            if (text != null && text.length() > 5120) {
                return text.subSequence(0, 5120);
            }
            return text;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            Notification built = new Notification.Builder(mContext, mChannelId)
                    .setSmallIcon(mNotification.icon)
                    .setWhen(mNotification.when)
                    .setContentTitle(mContentTitle)
                    .setContentText(mContentText)
                    .setContentIntent(mContentIntent)
                    .setCategory(mCategory)
                    .setPriority(mPriority)
                    .build();
            built.flags |= mNotification.flags;
            return built;
        }
    }
}
