package ch.ls.si.shell;

import static org.junit.Assert.assertFalse;

import ch.ls.core.activities.FragStackActivity;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import ch.ls.core.api.VolleyProvider;
import ch.ls.core.api.VolleyRequestHandler;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.service.PostConfigService;
import ch.ls.core.model.service.LayoutService;
import ch.ls.core.model.service.SignatureService;
import ch.ls.core.service.CountryService;
import ch.ls.core.tabs.TabListPageFragment;
import ch.ls.core.utils.NoNullSet;
import ch.ls.core.utils.UIHandler;
import ch.ls.host.ApiServer;
import ch.ls.host.AppDriver;
import ch.ls.si.controller.SILoginActivity;
import ch.ls.si.controller.SINavigationActivity;
import ch.ls.si.model.service.AssignService;
import ch.ls.si.model.service.EmailConfigService;
import ch.ls.si.model.service.PaymentService;
import ch.ls.si.model.service.TimeReportingService;
import ch.ls.si.push.OneSignalNotificationOpenedHandler;
import ch.ls.si.model.service.ExpenseService;
import ch.ls.si.model.service.UnitTypeService;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.view.client.list.ClientsListStickyHeaderFragment;
import ch.ls.si.view.no_swipe.ProjectsTabHostFragment;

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
        ((Collection<?>) field(VolleyRequestHandler.class, "mController").get(null)).clear();
        field(UIHandler.class, "mLastClickTime").set(null, 0L);
        field(ClientsListStickyHeaderFragment.class, "mWrapper").set(null, null);
        CountryService.set(null);
        field(CountryService.class, "mRunning").set(null, false);
        field(FragStackActivity.class, "mFragStack").set(null, null);
        TabListPageFragment.reset();
        OneSignalNotificationOpenedHandler.getInstance().consumeFragment();
        OneSignalNotificationOpenedHandler.getInstance().removeRecipientId();
        field(UnitTypeService.class, "mUnitTypes").set(null, null);
        // the services' listeners start empty, so a reply still under way from the test before finds no screens
        for (Class<?> service : new Class<?>[]{AssignService.class, ExpenseService.class})
            field(service, "mCallbacks").set(null, new NoNullSet<>());
        for (Class<?> service : new Class<?>[]{TimeReportingService.class, UnitTypeService.class, PaymentService.class, PostConfigService.class})
            field(service, "mCallback").set(null, new NoNullSet<>());
        field(EmailConfigService.class, "mDelegates").set(null, new NoNullSet<>());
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
        // a reply still under way would reach the next test's screens: the process ends here
        if (VolleyProvider.requestQueue != null)
            VolleyProvider.requestQueue.cancelAll(request -> true);
        app.close();
        ApiServer.stop();
    }

    /** Logs in from the login screen and waits for the dashboard. */
    protected AppDriver login(String email, String password) {
        app.start(SILoginActivity.class).await("the version check", 15000, () -> app.find("btnLogin").isEnabled());
        app.type("etEmail", email).type("etPassword", password).tap("btnLogin");
        return app.awaitActivity(SINavigationActivity.class);
    }

    /** Creates a customer through the dashboard's "+" as CustomersTest does, back on the dashboard. */
    protected void customer(String name) {
        app.tap("btnAddCustomers").await("the next number", 15000, () -> ((TextView) app.find("etNumberValue")).length() > 0);
        app.type("etNameValue", name).tap("llAddressesWrapper").tap("floatingActionButtonAdd");
        app.type("etStreetValue", "Bahnhofstrasse").type("etCodeValue", "8001").type("etCityValue", "Zurich").tap("action_save").back();
        app.tap("action_save").awaitText("Customers");
    }

    /** Creates a project of the (first) customer from the projects list, back on the list. */
    protected void project(String name) {
        app.tap("addFloatingActionButton").awaitText("Muster AG");
        app.type("etNameValue", name).type("etHourlyRateValue", "120").type("etMaximalEffortValue", "40").tap("action_save");
        app.await("the projects list", 15000, () -> ((SINavigationActivity) app.current()).getFragStack().topBackStack() instanceof ProjectsTabHostFragment);
        app.awaitText(name);
    }

    /** A service's static set of screens to call back holds no closed screen (each is dropped when the next is added). */
    protected static void assertOnlyOpenScreens(Class<?> service, String set) throws Exception {
        for (Object screen : (Collection<?>) field(service, set).get(null))
            assertFalse(screen + " is closed", ((ContextEnabled) screen).isNullContext());
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
