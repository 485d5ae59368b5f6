package androidx.emoji2.text;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AndroidX emoji2's EmojiCompat initializer. Emoji come from the WebView's own fonts
 * here, so loading only records that it ran.
 */
public final class EmojiCompatInitializer {
    public final Context context;
    public final int mode;
    public volatile boolean loaded;

    public EmojiCompatInitializer(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public void load() {
        loaded = true;
        Log.d("EmojiCompat", "emoji come from the WebView's fonts");
    }
}
