package ch.ls.core.activities;

import android.app.Activity;
import android.content.Intent;

import ch.ls.core.api.ActivityCallback;
import ch.ls.core.model.User;
import ch.ls.core.service.UserService;

/**
 * Waits for the user's permissions to be fetched before opening the navigation activity.
 */
public abstract class SplashScreenActivity extends Activity implements UserService.UserServiceDelegate, ActivityCallback {

    /**
     * Opens the navigation activity first, then runs the user's post-permission step, then
     * finishes so the splash screen leaves the back stack.
     */
    @Override
    public void onPermissionsFetched(final User user) {
        Intent intent = new Intent(getApplicationContext(), NavigationActivity.class);
        startActivity(intent);
        user.afterPermissions();
        finish();
    }
}
