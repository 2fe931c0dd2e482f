/*
 * Groups two optional ResponsePieceText entries that Gson fills from the JSON keys "4" and
 * "default". ResponsePieceText's getters may return null, but both getters here throw
 * TextsException when their entry is missing.
 */
package ch.ls.si.model.service.recurring.response_piece;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ls.si.utilities.exceptions.BaseException;

import com.google.gson.annotations.SerializedName;

public class ResponsePieceTexts {
	/**
	 * Gson binds this field by the annotated key, so renaming the field does not change which JSON
	 * key is read.
	 */
	@Nullable
	@SerializedName("4")
	private ResponsePieceText secondReminder;
	@Nullable
	@SerializedName("default")
	private ResponsePieceText defaultText;

	public ResponsePieceTexts() {
	}

	@NonNull
	public ResponsePieceText getSecondReminder() throws TextsException {
		if (this.secondReminder == null)
			throw new TextsException("secondReminder is not set");
		return this.secondReminder;
	}

	@NonNull
	public ResponsePieceText getDefaultText() throws TextsException {
		if (this.defaultText == null)
			throw new TextsException("defaultText is not set");
		return this.defaultText;
	}

	public class TextsException extends BaseException {
		public TextsException(String message) {
			super(message);
		}
	}
}
