package androidx.activity;

import android.view.View;

import androidx.emoji2.text.EmojiCompatInitializer;

/** Stand-in for the small AndroidX tasks that the app posts, by mode: 10 runs the emoji initializer, 12 hides the view (the progress bar). */
public final class ActivityTask implements Runnable {
    private final int mode;
    private final Object target;

    public ActivityTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 10:
                ((EmojiCompatInitializer) target).load();
                break;
            case 12:
                ((View) target).setVisibility(View.GONE);
                break;
        }
    }
}
