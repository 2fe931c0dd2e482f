/*
 * Checks the app's version dialogs against the version the host publishes, set through
 * ApiServer.setPublishedVersion. These are the what's-new notes, shown once per version, and the
 * update prompt, which holds the login screen and logs a stored user out.
 */
package ch.ls.si.shell;

import static org.junit.Assert.*;

import ch.ls.host.ApiServer;
import ch.ls.si.controller.SILoginActivity;
import ch.ls.si.controller.SINavigationActivity;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.view.login.SISplashScreenActivity;

import org.junit.Test;

public class VersionTest extends AppTest {

    private static final String WHATS_NEW = "This version brings fixes and improvements.";
    private static final String PLEASE_UPDATE = "This version of the app is too old. Please update it.";

    @Test
    public void whatsNewShowsOnTheFirstStartOfAVersionOnly() {
        login("full@example.ch", "Full-2024").awaitText(WHATS_NEW).tap("OK").close();
        // settle gives the dialog half a second to show up if it were going to.
        app.start(SINavigationActivity.class).settle(500);
        assertFalse(app.texts().contains(WHATS_NEW));
    }

    @Test
    public void aNewerPublishedVersionKeepsTheLoginScreenAtThePleaseUpdateDialog() {
        ApiServer.setPublishedVersion("2.0.0");
        // Back does not dismiss the update dialog.
        app.start(SILoginActivity.class).awaitText(PLEASE_UPDATE).back();
        assertTrue(app.texts().contains(PLEASE_UPDATE));
    }

    @Test
    public void theSplashLogsAStoredUserOfAnOutdatedVersionOutToThePleaseUpdateDialog() {
        login("full@example.ch", "Full-2024").close();
        ApiServer.setPublishedVersion("2.0.0");
        app.start(SISplashScreenActivity.class).awaitActivity(SILoginActivity.class).awaitText(PLEASE_UPDATE);
        // The stored user remains but loses its token.
        assertFalse(UserProfileManager.getInstance().getCurrent().hasToken());
    }

    @Test
    public void anOlderPublishedVersionDoesNotForce() {
        ApiServer.setPublishedVersion("0.9.0");
        // An enabled login button is taken as the sign that the version check has finished.
        app.start(SILoginActivity.class).await("the version check", 15000, () -> app.find("btnLogin").isEnabled());
        assertFalse(app.texts().contains(PLEASE_UPDATE));
    }
}
