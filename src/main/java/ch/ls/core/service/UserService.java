/*
 * Fetches the user's permissions from "permission/overview" and reports the outcome to the
 * registered delegates. A subclass supplies the request builder and parses the body in
 * setPermissions; delegates get onPermissionsFetched only when that returns true. Errors and
 * cancellations are forwarded as onError, which UserServiceDelegate inherits from ContextEnabled.
 */
package ch.ls.core.service;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.ResponseLogin;
import ch.ls.core.model.User;
import ch.ls.core.utils.NoNullSet;
import ch.ls.si.api.SIRequestBuilder;

public abstract class UserService {

    private NoNullSet<UserServiceDelegate> mDelegates = new NoNullSet<UserServiceDelegate>();

    protected UserService () {
    }

    /**
     * Copies the user id and user name from a login response onto the given user; both arguments
     * must be non-null.
     */
    public static void consumeResponse(User u , ResponseLogin resp) {
        u.setId(resp.getUser_id());
        u.setUser_name(resp.getUser_name());
    }

    public void startRequestUpdatePermissions (final User user) {
        SIRequestBuilder b = getRequestBuilder();
        b.setMethod(RequestMethod.GET);
        b.addCallback(new Responsable() {
            @Override
            public void onResult(ResponseInfo resInfo, String result) {
                // The user is not sent with the request; it is only handed back to the delegates
                // once parsing succeeds.
                if(setPermissions(result))
                    for(UserServiceDelegate d : mDelegates)
                        d.onPermissionsFetched(user);
            }

            @Override
            public void onError(ResponseInfo resInfo, String result) {
                for(UserServiceDelegate delegate : mDelegates)
                    delegate.onError(resInfo, result);
            }

            @Override
            public void onCancelled(ResponseInfo resInfo) {
                // A cancellation reaches delegates as an error with a null result.
                for(UserServiceDelegate delegate : mDelegates)
                    delegate.onError(resInfo, null);
            }
        });
        b.setEndpoint("permission/overview");
        b.build().execute();
    }

    protected abstract boolean setPermissions(String result);

    protected abstract SIRequestBuilder getRequestBuilder();

    protected void addDelegate(UserServiceDelegate delegate) {
        if (mDelegates == null)
            mDelegates = new NoNullSet<UserServiceDelegate>();
        mDelegates.add(delegate);
    }

    public interface UserServiceDelegate extends ContextEnabled {
        void onPermissionsFetched (User user);
    }
}
