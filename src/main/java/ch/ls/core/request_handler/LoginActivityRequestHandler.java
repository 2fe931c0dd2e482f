/*
 * Builds the three concrete calls of the login flow on top of RequestHandler: device registration
 * as a JSON POST, a login GET whose path carries the credentials, and a permissions GET. Each call
 * is sent with one of the Tags values, which RequestHandler hands back to registered listeners so
 * they can tell the answers apart.
 */
package ch.ls.core.request_handler;

import android.os.Build;

import ch.ls.core.model.User;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.session.UserProfileManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityRequestHandler extends RequestHandler {

    public static interface Tags {
        String LOGIN = "LOGIN";
        String PERMISSIONS = "PERMISSIONS";
        String ONESIGNAL = "ONESIGNAL";
    }

    public void startRequestRegisterDevice(String userId) throws JSONException, WrongArgumentException {
        JSONObject body = new JSONObject();
        body.put("device_type", 4);
        body.put("device_subtype", 2);
        body.put("device_name", Build.MODEL);
        body.put("device_location", userId);
        post("notification/adddevice", Tags.ONESIGNAL, body);
    }

    public void startRequestLogin(String email, String password, String code)
            throws UnsupportedEncodingException, WrongArgumentException {
        String stringRememberMe = "";
        User user = UserProfileManager.getInstance().getUserByEmail(email);
        if (user != null && StringHandler.isGoodString(user.getRememberMe())) {
            stringRememberMe = "/remember_me/" + URLEncoder.encode(user.getRememberMe(), "utf-8");
        }

        String stringCode = "";
        if (!code.equals(""))
            stringCode = "/code/" + URLEncoder.encode(code, "utf-8");

        get("auth/token/email/" + URLEncoder.encode(email, "utf-8") + "/password/" +
                URLEncoder.encode(password, "utf-8") +
                stringCode +
                stringRememberMe, Tags.LOGIN, false);
    }

    public void startRequestUpdatePermissions() throws UnsupportedEncodingException, WrongArgumentException {
        get("permission/overview", Tags.PERMISSIONS);
    }
}
