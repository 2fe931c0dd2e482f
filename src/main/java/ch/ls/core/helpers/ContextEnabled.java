package ch.ls.core.helpers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ls.core.api.ResponseInfo;

/**
 * Represents a ContextEnabled Object
 */
public interface ContextEnabled {

	/**
	 * a null context decouples an instance from the parent ui element
	 * 
	 * @return true if the ui is null
	 */
	boolean isNullContext();

	/**
	 * called in case of cancellation
	 */
	void onCancelled();

	/**
	 * @param ri responseinfo, indicating the error type
	 * @param errorMsg the error message, more detailed than the ResponseInfo
	 */
	void onError(@NonNull ResponseInfo ri, @Nullable String errorMsg);
}
