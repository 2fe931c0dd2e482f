/*
 * Thrown by LoginDialog.create when the dialog cannot be built; it carries only a message.
 */
package ch.ls.si.view.accounts;

import ch.ls.si.utilities.exceptions.BaseException;

public class DialogException extends BaseException {

    public DialogException(String message) {
        super(message);
    }
}
