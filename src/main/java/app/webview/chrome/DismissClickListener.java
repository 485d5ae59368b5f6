/*
 * Closes the dialog it belongs to on any button click; the button index is ignored.
 */
package app.webview.chrome;

import android.content.DialogInterface;

/** Dismisses the dialog. */
public final class DismissClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
