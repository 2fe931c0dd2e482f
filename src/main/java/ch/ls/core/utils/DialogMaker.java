/*
 * Abstract factory for three kinds of dialog built from a context; only the plain dialog may fail,
 * with an exception whose inner class ties it to a maker instance.
 */
package ch.ls.core.utils;

import android.app.Dialog;
import android.content.Context;

import ch.ls.si.utilities.exceptions.BaseException;

public abstract class DialogMaker
{

	public abstract Dialog getDialog(Context context) throws DialogMakerException;
	public abstract Dialog getListDialog(Context context);
	public abstract Dialog getMultiChoiceDialog(Context context);

	public class DialogMakerException extends BaseException
	{
		public DialogMakerException(String err)
		{
			super(err);
		}
	}

}
