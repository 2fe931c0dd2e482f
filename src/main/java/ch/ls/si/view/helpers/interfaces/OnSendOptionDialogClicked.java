/*
 * Callback for a chosen send option with an optional message.
 */
package ch.ls.si.view.helpers.interfaces;

import ch.ls.si.model.enums.SendOption;

public interface OnSendOptionDialogClicked {
  void onSendOptionClicked(SendOption option, String optMsg);

}
