/*
 * Answers a JavaScript dialog's result as cancelled when the dialog is dismissed without a button,
 * through the client's cancelResult, which also clears the client's open dialog and pending
 * results.
 */
package app.webview.chrome;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

/** Cancel listener for JS dialogs. */
public final class JsDialogCancelListener implements DialogInterface.OnCancelListener {

  public final JsWebChromeClient client;
  public final JsResult result;
  public final int mode; // 0=onJsBeforeUnload, 1=onJsConfirm, 2=onJsAlert, other=onJsPrompt

  public JsDialogCancelListener(JsWebChromeClient client, JsResult result, int mode) {
    this.client = client;
    this.result = result;
    this.mode = mode;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    switch (mode) {
      case 0: // onJsBeforeUnload
      case 1: // onJsConfirm
      case 2: // onJsAlert
        client.cancelResult(result);
        break;
      default: // onJsPrompt
        // Both branches reach the same cancelResult(JsResult); the cast throws ClassCastException
        // if a mode other than 0 to 2 is paired with a result that is not a JsPromptResult.
        client.cancelResult((JsPromptResult) result);
        break;
    }
  }
}
