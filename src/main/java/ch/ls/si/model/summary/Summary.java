/*
 * Base for the four document summary types, holding the parsed name, count and total while
 * subclasses supply the localized title and icon. getTotal and getName replace null with a new
 * Total or an empty string and keep it, so later reads see the same object. Subclasses read the
 * name field directly, so they still see null when it is unset.
 */
package ch.ls.si.model.summary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ls.si.model.Total;
import ch.ls.si.utilities.exceptions.BaseException;

import java.io.Serializable;

public abstract class Summary implements Serializable {
	@Nullable
	public Total total;
	@Nullable
	public String name;
	public int count;

	public Summary() {
	}

	public Total getTotal() {
		if (this.total == null)
			this.total = new Total();
		return total;
	}

	@NonNull
	public String getName() {
		if (this.name == null)
			this.name = "";
		return name;
	}

	public int getCount() {
		return count;
	}

	@NonNull
	public abstract String getDisplayName(Context context);

	@NonNull
	public abstract Drawable getIcon(Context context);

	public class SummaryException extends BaseException {

		public SummaryException(String message) {
			super(message);
		}
	}
}
