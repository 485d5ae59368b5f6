package app.webview.chrome;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** Click listener for JS dialog positive/negative buttons. */
public final class JsDialogClickListener implements DialogInterface.OnClickListener {

  public final JsWebChromeClient client;
  public final JsResult result;
  /**
   * Picks the branch in onClick. The chrome client passes 0 to 5, and 5 falls to default, so
   * default must only get a JsPromptResult.
   */
  public final int mode; // 0=onJsBeforeUnload stay, 1=onJsConfirm yes, 2=onJsConfirm no, 3=onJsAlert ok, 4=onJsBeforeUnload leave, other=onJsPrompt cancel

  public JsDialogClickListener(JsWebChromeClient client, JsResult result, int mode) {
    this.client = client;
    this.result = result;
    this.mode = mode;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (mode) {
      case 0: // onJsBeforeUnload negative (stay)
      case 2: // onJsConfirm negative
        client.cancelResult(result);
        break;
      case 1: // onJsConfirm positive
      case 3: // onJsAlert positive
      case 4: // onJsBeforeUnload positive (leave)
        // Positive answers confirm and clear all pending fields on the client, as cancelResult
        // does for the negative answers.
        result.confirm();
        client.dialog = null;
        client.pendingResult = null;
        client.pendingPromptResult = null;
        break;
      default: // onJsPrompt negative
        client.cancelResult(result);
        break;
    }
  }
}
