/*
 * Supplies Android Dialogs that each use one of the app's layouts for plain, multi-choice or list
 * dialogs, with a transparent window background so only the layout's own drawing shows.
 */
package ch.ls.si.utilities;

import android.app.Dialog;
import android.content.Context;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.DialogMaker;

public class SIDialogMaker extends DialogMaker {
	@Override
	public Dialog getDialog(Context context) throws DialogMakerException {
		// Only this method checks the context; a null context raises DialogMakerException instead
		// of building a Dialog.
		if (context != null) {
			Dialog dialog = new Dialog(context);
			dialog.setContentView(R.layout.dialog);
			// Replacing the default window background with a transparent one keeps the frame from
			// showing around the custom layout.
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			return dialog;
		} else {
			throw new DialogMaker.DialogMakerException("context may not be null");
		}
	}

	@Override
	public Dialog getMultiChoiceDialog(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_multi_choice);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}

	@Override
	public Dialog getListDialog(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_list);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}

    /**
     * Static factory; each call returns a new instance.
     */
    public static SIDialogMaker cretate() {
        return new SIDialogMaker();
    }
}
