/*
 * Holds one process setting as three int values plus an optional options object. Only the options
 * object is guarded: getOptions turns an unset value into a checked exception instead of returning
 * null.
 */
package ch.ls.si.model.service.recurring.response_piece;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ls.si.utilities.exceptions.BaseException;

public class ResponsePieceProcess {
	private int active;
	private int days;
	private int action;
	@Nullable
	private ResponsePieceProcessOption options;

	public ResponsePieceProcess() {
	}

	public int getActive() {
		return active;
	}

	public int getDays() {
		return days;
	}

	public int getAction() {
		return action;
	}

	@NonNull
	public ResponsePieceProcessOption getOptions() throws ProcessOptionException {
		// Callers must handle ProcessOptionException whenever options was never filled.
		if (this.options == null)
			throw new ProcessOptionException("ResponsePieceProcessOption is not set");
		return this.options;
	}

	public class ProcessOptionException extends BaseException {
		public ProcessOptionException(String message) {
			super(message);
		}
	}
}
