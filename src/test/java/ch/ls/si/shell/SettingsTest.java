/*
 * Checks the settings screen: its language switch and its stored accounts, covering switching,
 * adding one that needs a second-factor code, a refused login, and removal. Each test logs in
 * through the inherited login() and opens settings past the dialog of the first start. It then
 * polls the UserProfileManager singleton, which holds the stored accounts and the current one,
 * because the screens change it asynchronously. accountsInEditMode() puts the account list into
 * the mode where a tap removes an account.
 */
package ch.ls.si.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.host.AppDriver;
import ch.ls.si.controller.SILoginActivity;
import ch.ls.si.controller.SINavigationActivity;
import ch.ls.si.session.UserProfileManager;

import java.util.Arrays;

import org.junit.Test;

public class SettingsTest extends AppTest {

    /** Logs in with both accounts, so that two are stored; the second is the current one. */
    private AppDriver loginBoth() {
        login("full@example.ch", "Full-2024").close();
        return login("limited@example.ch", "Limited-2024");
    }

    /** Opens the settings past the version notes that the first start shows. */
    private AppDriver settings() {
        return app.back().drawer("Settings");
    }

    private AppDriver accountsInEditMode() {
        // In this mode a tap on an account's row removes it; outside it, as in the switching test,
        // the same tap makes that account current.
        return settings().tap("textViewManageAccounts").tap("floatingActionButtonSettings").tap("floatingActionButtonEdit");
    }

    private AppDriver awaitAccounts(int count) {
        // Waits up to 15 seconds for the number of stored accounts to reach count, and returns the
        // driver for chaining.
        return app.await(count + " stored accounts", 15000, () -> UserProfileManager.getInstance().getAllUsers().size() == count);
    }

    @Test
    public void switchesTheLanguageAndRestartsInIt() {
        // The activity from before the switch is kept, so the wait below can tell the restarted
        // activity from it.
        Activity before = login("full@example.ch", "Full-2024").current();
        settings().tap("German");
        // The restart counts only once a different SINavigationActivity instance is current.
        app.await("the restart", 15000, () -> app.current() != before && app.current() instanceof SINavigationActivity);
        assertEquals("de", app.current().getResources().getConfiguration().locale.getLanguage());
        // the app's texts are now the German ones
        app.drawer("Einstellungen");
        assertTrue(app.texts().containsAll(Arrays.asList("Sprache", "Deutsch")));
        ImageView german = (ImageView) app.find("ivGerman");
        // Robolectric's shadow reports the resource the drawable was created from, so the German
        // row's checked box is recognised without comparing bitmaps.
        assertEquals(R.drawable.ic_checkbox_checked, shadowOf(german.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchesToAnotherStoredAccount() {
        loginBoth();
        settings().tap("full@example.ch");
        // once its permissions are in, the drawer's header shows it
        app.await("the drawer's header", 15000, () -> "full@example.ch".contentEquals(((TextView) app.find("textViewUserName")).getText()));
        // The tapped account is now current and holds a token, although the other one logged in
        // last.
        assertEquals(101, UserProfileManager.getInstance().getCurrent().getId());
        assertTrue(UserProfileManager.getInstance().getCurrent().hasToken());
    }

    @Test
    public void addsAnAccountThatAsksForItsCode() {
        login("full@example.ch", "Full-2024");
        settings().tap("textViewManageAccounts").tap("floatingActionButtonSettings").tap("floatingActionButtonAdd");
        // The string is the assertion's message, reported if the error text shows on the empty
        // form.
        assertFalse("the empty form shows an error", app.texts().contains("An error occurred. Please try again."));
        app.type("editTextLogin", "twofactor@example.de").type("editTextPassword", "Twofactor-2024").tap("dialogLoginOk");
        // The first OK for this account brings up the code field instead of completing the login.
        app.await("the code field", 15000, () -> app.find("editTextCode").getVisibility() == View.VISIBLE);
        // The password goes in again together with the code.
        app.type("editTextPassword", "Twofactor-2024").type("editTextCode", "246810").tap("dialogLoginOk");
        awaitAccounts(2).awaitText("twofactor@example.de");
        assertEquals(103, UserProfileManager.getInstance().getCurrent().getId());
    }

    @Test
    public void aWrongPasswordForANewAccountShowsTheServersMessage() {
        login("full@example.ch", "Full-2024");
        settings().tap("textViewManageAccounts").tap("floatingActionButtonSettings").tap("floatingActionButtonAdd");
        app.type("editTextLogin", "limited@example.ch").type("editTextPassword", "wrong").tap("dialogLoginOk");
        app.awaitText("The e-mail address or the password is wrong.");
        // The refused login adds no account; only the first one stays stored.
        assertEquals(1, UserProfileManager.getInstance().getAllUsers().size());
    }

    @Test
    public void removesAnotherAccount() {
        loginBoth();
        accountsInEditMode().tap("full@example.ch");
        awaitAccounts(1);
        assertFalse(app.texts().contains("full@example.ch"));
        // Removing an account other than the current one leaves the current one in place.
        assertEquals("limited@example.ch", UserProfileManager.getInstance().getCurrent().getEmail());
    }

    @Test
    public void removingTheCurrentAccountSwitchesToTheOther() {
        loginBoth();
        accountsInEditMode().tap("limited@example.ch");
        // After the count drops, the wait goes on until the removed address has left the screen.
        // The test takes that as the other account having taken over.
        awaitAccounts(1).await("the other's permissions", 15000, () -> !app.texts().contains("limited@example.ch"));
        assertEquals("full@example.ch", UserProfileManager.getInstance().getCurrent().getEmail());
        assertTrue(UserProfileManager.getInstance().getCurrent().hasToken());
    }

    @Test
    public void removingTheOnlyAccountLogsOut() {
        login("full@example.ch", "Full-2024");
        // With no account left, the app returns to the login activity.
        accountsInEditMode().tap("full@example.ch").awaitActivity(SILoginActivity.class);
    }
}
