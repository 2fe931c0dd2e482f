/*
 * Callback for a user-profile request: success, failure with response info and message, failure
 * with login response, or cancellation.
 */
package ch.ls.si.session;

import android.support.annotation.Nullable;

import ch.ls.core.api.ResponseInfo;
import ch.ls.core.model.ResponseLogin;

public interface UserProfileRequestHandlerCallback {

	public void onSuccess();
	public void onError(@Nullable ResponseInfo responseInfo, @Nullable String message);
	public void onError(@Nullable ResponseLogin error);
	public void onCancelled();

}
