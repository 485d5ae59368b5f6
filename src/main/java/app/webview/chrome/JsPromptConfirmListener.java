/*
 * Completes a JavaScript prompt with the text in its input field when the positive button is
 * pressed, then clears the client's open dialog and pending prompt result.
 */
package app.webview.chrome;

import android.content.DialogInterface;
import android.widget.EditText;

/** Positive click listener for JS prompt dialog (reads EditText value). */
public final class JsPromptConfirmListener implements DialogInterface.OnClickListener {

  public final JsWebChromeClient client;
  public final android.webkit.JsPromptResult promptResult;
  public final EditText input;

  public JsPromptConfirmListener(JsWebChromeClient client, android.webkit.JsPromptResult promptResult, EditText input) {
    this.client = client;
    this.promptResult = promptResult;
    this.input = input;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    String value = input.getText().toString();
    // An empty field confirms with an empty string rather than cancelling, so the page's prompt()
    // gets "" and not null.
    promptResult.confirm(value);
    client.dialog = null;
    client.pendingPromptResult = null;
  }
}
