package ch.ls.si.shell;

import ch.ls.core.activities.FragStackActivity;
import android.support.v4.content.FileProvider;

import ch.ls.core.api.VolleyRequestHandler;
import ch.ls.core.model.service.LayoutService;
import ch.ls.core.model.service.SignatureService;
import ch.ls.core.service.CountryService;
import ch.ls.core.tabs.TabListPageFragment;
import ch.ls.core.service.UserService;
import ch.ls.core.utils.UIHandler;
import ch.ls.host.ApiServer;
import ch.ls.host.AppDriver;
import ch.ls.si.controller.SILoginActivity;
import ch.ls.si.controller.SINavigationActivity;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.view.client.list.ClientsListStickyHeaderFragment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the API stand-in for each test and drives the app through the host's AppDriver. The
 * app's singletons outlive a test in Robolectric's class loader, so they start empty again, as
 * in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected AppDriver app;

    @Before
    public void startServer() throws Exception {
        field(UserProfileManager.class, "instance").set(null, null);
        field(UserService.class, "mDelegates").set(null, null);
        ((Collection<?>) field(VolleyRequestHandler.class, "mController").get(null)).clear();
        field(UIHandler.class, "mLastClickTime").set(null, 0L);
        field(ClientsListStickyHeaderFragment.class, "mWrapper").set(null, null);
        CountryService.set(null);
        field(FragStackActivity.class, "mFragStack").set(null, null);
        TabListPageFragment.reset();
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        field(LayoutService.class, "mLayouts").set(null, null);
        field(LayoutService.class, "mIsRunning").set(null, false);
        field(SignatureService.class, "mAreAllFetched").set(null, false);
        field(SignatureService.class, "mIsRunning").set(null, false);
        for (NonrecurringInvoice.Status status : NonrecurringInvoice.Status.values()) status.shouldReloadList(false);
        ApiServer.start();
        app = new AppDriver();
    }

    @After
    public void stopServer() {
        app.close();
        ApiServer.stop();
    }

    /** Logs in from the login screen and waits for the dashboard. */
    protected AppDriver login(String email, String password) {
        app.start(SILoginActivity.class).await("the version check", 15000, () -> app.find("btnLogin").isEnabled());
        app.type("etEmail", email).type("etPassword", password).tap("btnLogin");
        return app.awaitActivity(SINavigationActivity.class);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
