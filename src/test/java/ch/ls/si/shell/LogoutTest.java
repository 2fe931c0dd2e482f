package ch.ls.si.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Bundle;

import ch.ls.ProjectConfiguration;
import ch.ls.si.controller.SILoginActivity;
import ch.ls.si.controller.SINavigationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The logout times come down to seconds. The service measures them on the wall clock and checks
 * them on the phone's clock, so the tests wait real time while the phone's clock runs along.
 */
public class LogoutTest extends AppTest {

    private void logoutAfter(int softSeconds, int hardSeconds) {
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        metaData.putInt("SOFT_LOGOUT", softSeconds);
        metaData.putInt("HARD_LOGOUT", hardSeconds);
        assertEquals(hardSeconds, (int) ProjectConfiguration.<Integer>get("HARD_LOGOUT"));
    }

    /** Opens the settings about once a second for the given real time, or until logged out. */
    private void navigateFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && app.current() instanceof SINavigationActivity) {
            app.drawer("Settings");
            waitFor(1000);
        }
    }

    private void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && app.current() instanceof SINavigationActivity)
            app.pass(1);
    }

    private void awaitLogout() {
        app.await("the automatic logout", 8000, () -> app.pass(1).current() instanceof SILoginActivity);
    }

    @Test
    public void logsOutAfterTheSoftTimeWhichNavigationStartsAgain() {
        logoutAfter(3, 60);
        login("full@example.ch", "Full-2024");
        awaitLogout();
        // the next session has a new service, and each screen it opens restarts the soft time
        app.await("the version check", 15000, () -> app.find("btnLogin").isEnabled());
        app.type("etPassword", "Full-2024").tap("btnLogin").awaitActivity(SINavigationActivity.class);
        navigateFor(6000);
        assertTrue("logged out while navigating", app.current() instanceof SINavigationActivity);
        awaitLogout();
    }

    @Test
    public void logsOutAfterTheHardTimeDespiteNavigation() {
        logoutAfter(60, 3);
        login("full@example.ch", "Full-2024");
        long start = System.currentTimeMillis();
        navigateFor(10000);
        assertTrue(app.current() instanceof SILoginActivity);
        assertTrue(System.currentTimeMillis() - start >= 2000);
    }

    @Test
    public void inTheBackgroundLogsOutOnlyOnReturn() {
        logoutAfter(1, 60);
        login("full@example.ch", "Full-2024");
        Instrumentation phone = new Instrumentation();
        phone.callActivityOnPause(app.current());
        waitFor(3000);
        assertTrue("logged out in the background", app.current() instanceof SINavigationActivity);
        phone.callActivityOnResume(app.current());
        awaitLogout();
    }
}
