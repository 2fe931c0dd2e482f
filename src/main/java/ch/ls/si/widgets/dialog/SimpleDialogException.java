/*
 * Exception thrown by BaseDialog.create when the dialog has no context; it carries only a message.
 */
package ch.ls.si.widgets.dialog;

import ch.ls.si.utilities.exceptions.BaseException;

public class SimpleDialogException extends BaseException {
    public SimpleDialogException(String message) {
        super(message);
    }
}
