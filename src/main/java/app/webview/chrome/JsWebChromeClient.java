/*
 * Handles the WebView's browser-side events for the main activity: JavaScript alert, confirm,
 * prompt and before-unload dialogs, page load progress, file choosing and fullscreen views. The
 * dialog, progress and file chooser handlers first read the activity from a weak reference and
 * stop if it is gone or finishing, cancelling any JavaScript result; the fullscreen handlers check
 * only that it is gone. Each dialog handler stores the shown AlertDialog and its pending result in
 * public fields, and the listener objects answer the result and clear those fields, mostly through
 * cancelResult. Progress updates share one main-thread Handler and keep at most one delayed task.
 * A fullscreen view is laid over the window's decor view and tracked in customView until hidden.
 */
package app.webview.chrome;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.ActivityTask;
import androidx.core.view.SoftwareKeyboardControllerCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.lang.ref.WeakReference;

import net.garlavel.MainActivity;
import net.garlavel.R;

public final class JsWebChromeClient extends WebChromeClient {

  /**
   * Every handler must null-check this, since the activity may already be collected.
   */
  public final WeakReference<MainActivity> activityRef;
  /**
   * Bound to the main looper, so progressTask runs on the UI thread where the ProgressBar may be
   * touched.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * At most one delayed task is kept; each progress update removes the previous one before
   * deciding whether to post another.
   */
  public ActivityTask progressTask;

  /**
   * Non-null only between a show and a hide; onShowCustomView uses it to detect a second request.
   */
  public View customView;
  public CustomViewCallback customViewCallback;

  /**
   * The dialog now shown; set to null by listeners and cancelResult once its result is answered.
   */
  public AlertDialog dialog;
  public JsResult pendingResult;
  public JsPromptResult pendingPromptResult;  // dla onJsPrompt — inny typ

  public JsWebChromeClient(MainActivity activity) {
    this.activityRef = new WeakReference<>(activity);
  }

  // ================= ALERT =================

  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    MainActivity activity = activityRef.get();
    // Returning true after cancel tells WebView the dialog was handled, so the page's alert()
    // returns at once and WebView shows no dialog of its own.
    if (activity == null || activity.isFinishing()) {
      result.cancel();
      return true;
    }
    pendingResult = result;
    // Only an OK button: mode 3 confirms, while a back press or outside touch goes to the cancel
    // listener with mode 2, which cancels.
    dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        .setTitle(activity.getString(R.string.js_alert_title))
        .setMessage(message)
        .setPositiveButton(activity.getString(R.string.ok), new JsDialogClickListener(this, result, 3))
        .setOnCancelListener(new JsDialogCancelListener(this, result, 2))
        .create();
    dialog.show();
    return true;
  }

  // ================= CONFIRM =================

  @Override
  public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
    MainActivity activity = activityRef.get();
    if (activity == null || activity.isFinishing()) {
      result.cancel();
      return true;
    }
    pendingResult = result;
    // Yes confirms (mode 1), No cancels (mode 2), and cancelling the dialog also cancels, so the
    // page's confirm() is true only when Yes is pressed.
    dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        .setTitle(activity.getString(R.string.js_confirmation_title))
        .setMessage(message)
        .setPositiveButton(activity.getString(R.string.yes), new JsDialogClickListener(this, result, 1))
        .setNegativeButton(activity.getString(R.string.no), new JsDialogClickListener(this, result, 2))
        .setOnCancelListener(new JsDialogCancelListener(this, result, 1))
        .create();
    dialog.show();
    return true;
  }

  // ================= PROMPT =================

  @Override
  public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
    MainActivity activity = activityRef.get();
    if (activity == null || activity.isFinishing()) {
      result.cancel();
      return true;
    }
    // The field starts with the page's default value, so pressing OK without typing returns that
    // default.
    final EditText input = new EditText(activity);
    input.setText(defaultValue);
    // Prompts use pendingPromptResult; pendingResult is left as it was.
    pendingPromptResult = result;
    // OK reads the field through JsPromptConfirmListener; Cancel uses click mode 5, which falls to
    // the default cancelling branch, and the cancel listener's mode 3 takes the branch that casts
    // to JsPromptResult.
    dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        .setTitle(activity.getString(R.string.js_prompt_title))
        .setMessage(message)
        .setView(input)
        .setPositiveButton(activity.getString(R.string.ok), new JsPromptConfirmListener(this, result, input))
        .setNegativeButton(activity.getString(R.string.cancel), new JsDialogClickListener(this, result, 5))
        .setOnCancelListener(new JsDialogCancelListener(this, result, 3))
        .create();
    dialog.show();
    return true;
  }

  // ================= BEFORE UNLOAD =================

  @Override
  public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
    MainActivity activity = activityRef.get();
    if (activity == null || activity.isFinishing()) {
      result.cancel();
      return true;
    }
    pendingResult = result;
    // Leave (mode 4) confirms and lets the navigation go on; Stay (mode 0) and a cancelled dialog
    // both cancel, keeping the current page.
    dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        .setTitle(activity.getString(R.string.js_before_unload_title))
        .setMessage(message)
        .setPositiveButton(activity.getString(R.string.js_before_unload_leave), new JsDialogClickListener(this, result, 4))
        .setNegativeButton(activity.getString(R.string.js_before_unload_stay), new JsDialogClickListener(this, result, 0))
        .setOnCancelListener(new JsDialogCancelListener(this, result, 0))
        .create();
    dialog.show();
    return true;
  }

  // ================= HELPERS =================

  public void cancelResult(JsResult result) {
    // Shared by every cancel path: cancels the result and clears all three dialog fields,
    // whichever kind of dialog was open.
    result.cancel();
    dialog = null;
    pendingResult = null;
    pendingPromptResult = null;
  }

  // ================= PROGRESS =================

  @Override
  public void onProgressChanged(WebView view, int progress) {
    super.onProgressChanged(view, progress);
    MainActivity activity = activityRef.get();
    if (activity == null || activity.isFinishing()) {
      return;
    }

    ProgressBar bar = activity.progressBar;
    // Dropping the earlier task first means a task posted at an earlier 100 never runs after a
    // newer update has arrived.
    if (progressTask != null) {
      handler.removeCallbacks(progressTask);
      progressTask = null;
    }

    // At 100 the bar is filled and a task is posted for 200 ms later; any lower value updates the
    // bar right away.
    if (progress == 100) {
      bar.setProgress(100, true);
      progressTask = new ActivityTask(12, bar);
      handler.postDelayed(progressTask, 200);
    } else {
      // A hidden bar is reset to 0 before it appears, so a new load reporting 10 animates up from
      // 0 rather than from the 100 it last held.
      if (bar.getVisibility() == View.GONE) {
        bar.setProgress(0);
        bar.setVisibility(View.VISIBLE);
      }
      bar.setProgress(progress, true);
    }
  }

  // ================= FILE CHOOSER =================

  @Override
  public boolean onShowFileChooser(WebView webView, android.webkit.ValueCallback<Uri[]> filePathCallback,
                                   FileChooserParams fileChooserParams) {
    MainActivity activity = activityRef.get();
    // The callback is answered here, so true tells WebView not to answer it again.
    if (activity == null || activity.isFinishing()) {
      filePathCallback.onReceiveValue(null);
      return true;
    }

    // A chooser that is still open gets an empty result before it is replaced.
    if (activity.stopPending && activity.fileChooserCallback != null) {
      activity.fileChooserCallback.onReceiveValue(null);
    }
    // Records that a chooser is open and which callback must be answered; the next call checks
    // both before replacing them.
    activity.stopPending = true;
    activity.fileChooserCallback = filePathCallback;

    // createIntent builds a picker intent from the page's chooser parameters.
    Intent intent = fileChooserParams.createIntent();
    try {
      activity.fileChooserLauncher.launch(intent);
      return true;
    } catch (Exception e) {
      // If launching fails, the page gets null so its file input is not left waiting, and the
      // state is cleared for the next chooser. True, as the callback has had its answer.
      if (activity.fileChooserCallback != null) {
        activity.fileChooserCallback.onReceiveValue(null);
      }
      activity.fileChooserCallback = null;
      activity.stopPending = false;
      Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.cannot_open_file_chooser), Toast.LENGTH_LONG)
          .show();
      return true;
    }
  }

  // ================= FULLSCREEN =================

  @Override
  public void onShowCustomView(View view, CustomViewCallback callback) {
    MainActivity activity = activityRef.get();
    if (activity == null) return;

    // A second request while a view is attached only hides the current one; the new view is not
    // shown and its callback is not stored.
    if (customView != null) {
      onHideCustomView();
      return;
    }

    customView = view;
    customViewCallback = callback;

    Window window = activity.getWindow();
    // Without a window the view and callback are still recorded, so a later onHideCustomView still
    // calls the callback.
    if (window != null) {
      // The decor view is cast to FrameLayout so the fullscreen view can cover the whole window
      // with MATCH_PARENT in both directions.
      FrameLayout decorView = (FrameLayout) window.getDecorView();
      decorView.addView(customView, new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.MATCH_PARENT));

      SoftwareKeyboardControllerCompat controller = new SoftwareKeyboardControllerCompat(window.getDecorView());
      WindowInsetsControllerCompat.Impl iWindowInsetsController;
      // From API 30 (R) the platform WindowInsetsController is wrapped, with mWindow set on it;
      // older versions use the window-based Impl20.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        WindowInsetsControllerCompat.Impl30 api30Controller = new WindowInsetsControllerCompat.Impl30(window.getInsetsController(), controller);
        iWindowInsetsController = api30Controller;
        api30Controller.mWindow = window;
      } else {
        iWindowInsetsController = new WindowInsetsControllerCompat.Impl20(window, controller);
      }
      iWindowInsetsController.hideSystemBars();
      iWindowInsetsController.setImmersiveBehavior();
    }
  }

  @Override
  public void onHideCustomView() {
    MainActivity activity = activityRef.get();
    if (activity == null) return;

    // Does nothing unless a view is showing, so a repeated hide call has no effect.
    if (customView != null) {
      Window window = activity.getWindow();
      if (window != null) {
        FrameLayout decorView = (FrameLayout) window.getDecorView();
        decorView.removeView(customView);

        SoftwareKeyboardControllerCompat controller = new SoftwareKeyboardControllerCompat(window.getDecorView());
        WindowInsetsControllerCompat.Impl iWindowInsetsController;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          WindowInsetsControllerCompat.Impl30 api30Controller = new WindowInsetsControllerCompat.Impl30(window.getInsetsController(), controller);
          iWindowInsetsController = api30Controller;
          api30Controller.mWindow = window;
        } else {
          iWindowInsetsController = new WindowInsetsControllerCompat.Impl20(window, controller);
        }
        iWindowInsetsController.showSystemBars(7);
      }
      // The callback tells WebView the fullscreen view is gone; both fields are then cleared so
      // the next onShowCustomView starts afresh.
      if (customViewCallback != null) customViewCallback.onCustomViewHidden();
      customView = null;
      customViewCallback = null;
    }
  }
}
