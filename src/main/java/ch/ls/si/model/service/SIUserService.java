package ch.ls.si.model.service;

import android.util.Log;

import ch.ls.core.service.UserService;
import ch.ls.si.api.SIRequestBuilder;

public class SIUserService extends UserService {

	private static final String TAG = SIUserService.class.getSimpleName();

	/**
	 * create a custom configured Request object, without assigning it to any endpoint (since it's dependent on the
	 * api). Therefore the custom classes should only contain instantiation of that specific sub-class of RequestBuilder
	 */
	@Override
	protected SIRequestBuilder getRequestBuilder() {
		return SIRequestBuilder.create();
	}

	/**
	 * User implementation of {@link UserService#setPermissions(String)}.
	 *
	 * @param json the json string
     *
     * @return always `true`
	 */
    @Override
    protected boolean setPermissions(String json) {
        // Gson yields null for empty input. In that case nothing is applied, yet the method still
        // returns true.
        ResponsePermissions rp = ResponsePermissions.fromJson(json);

        if (rp != null) {
			rp.apply();
        }

        return true;
    }

	private SIUserService() {
	}

	public static SIUserService create() {
		return new SIUserService();
	}

	/**
	 * A null delegate is only logged. The service is still returned, without a delegate.
	 */
	public static SIUserService createForDelegate(UserService.UserServiceDelegate delegate) {
		SIUserService us = create();
		if (delegate == null) {
			Log.w(TAG, "you passed null as delegate, this is no longer supported. please use make() method.");
		} else {
			us.addDelegate(delegate);
		}
		return us;
	}

}
