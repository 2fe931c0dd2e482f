/*
 * Switches an EditText between an error state (message and red text) and a normal state (no error
 * and grey text).
 */
package ch.ls.si.utilities;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.EditText;

import ch.dorroria.basecore.R;

public class EditTextHandler {
	public static void setError(@NonNull EditText editText, @StringRes int stringRes)
	{
		// Resolves the message from the string resource through the view's own context.
		editText.setError(editText.getContext().getString(stringRes));
		editText.setTextColor(editText.getContext().getResources().getColor(R.color.ls_red_dark));
	}

	public static void setNormal(@NonNull EditText editText)
	{
		editText.setError(null);
		editText.setTextColor(editText.getContext().getResources().getColor(R.color.grey_900));
	}
}
