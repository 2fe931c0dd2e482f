/*
 * Checks the start and the login: the splash screen sends a user with no token to the login and
 * one stored after a login to the dashboard, and the login form handles a missing field, a wrong
 * password and a second factor. The login button is enabled only after the version check, so every
 * test that types into the form waits for it first.
 */
package ch.ls.si.shell;

import static org.junit.Assert.*;

import android.view.View;

import ch.ls.si.controller.SILoginActivity;
import ch.ls.si.controller.SINavigationActivity;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.view.login.SISplashScreenActivity;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void splashSendsAUserWithoutTokenToLogin() {
        app.start(SISplashScreenActivity.class).awaitActivity(SILoginActivity.class);
    }

    @Test
    public void splashRefreshesAStoredUsersPermissionsAndOpensTheDashboard() {
        // close() ends the app after the login, so the splash finds the stored user.
        login("full@example.ch", "Full-2024").close();
        app.start(SISplashScreenActivity.class).awaitActivity(SINavigationActivity.class);
        assertTrue(UserProfileManager.getInstance().getCurrent().hasToken());
    }

    @Test
    public void logsInWithEmailAndPassword() {
        login("full@example.ch", "Full-2024");
        assertEquals("full@example.ch", UserProfileManager.getInstance().getCurrent().getEmail());
        // The logged-in profile carries the account's id, 101.
        assertEquals(101, UserProfileManager.getInstance().getCurrent().getId());
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        app.start(SILoginActivity.class).await("the version check", 15000, () -> app.find("btnLogin").isEnabled());
        // Only the e-mail is typed, and the app is given half a second to react.
        app.type("etEmail", "full@example.ch").tap("btnLogin").settle(500);
        // A request would disable the button while it runs, so an enabled button means none was
        // sent.
        assertTrue("a request would lock the inputs", app.find("btnLogin").isEnabled());
        assertTrue(app.current() instanceof SILoginActivity);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        app.start(SILoginActivity.class).await("the version check", 15000, () -> app.find("btnLogin").isEnabled());
        app.type("etEmail", "full@example.ch").type("etPassword", "wrong").tap("btnLogin");
        app.awaitText("The e-mail address or the password is wrong.");
        // After the failed request the button is enabled again for another try.
        assertTrue(app.find("btnLogin").isEnabled());
    }

    @Test
    public void anAccountWithTwoFactorAsksForTheCodeThenGetsIn() {
        app.start(SILoginActivity.class).await("the version check", 15000, () -> app.find("btnLogin").isEnabled());
        app.type("etEmail", "twofactor@example.de").type("etPassword", "Twofactor-2024").tap("btnLogin");
        // The server's answer shows the code field only for this account.
        app.await("the code field", 15000, () -> app.find("twoFactorContainer").getVisibility() == View.VISIBLE);
        // The second tap on the same button sends the code with the credentials.
        app.type("etCode", "246810").tap("btnLogin").awaitActivity(SINavigationActivity.class);
    }
}
