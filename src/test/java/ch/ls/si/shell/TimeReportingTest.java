/*
 * Exercises time reporting end to end. It covers times and efforts added through the day tabs, the
 * dashboard and the landing; their edit, delete and discard paths; and the dashboard's recorder.
 * Each result is checked against what TimeEndpoints and ProjectEndpoints stored for the full
 * account. Times travel as hhmm integers, so sent() and shown() convert between the screen's text
 * and that form. clockBack() returns Joda-Time to the system clock after every test, so a clock
 * changed during one test cannot carry into the next.
 */
package ch.ls.si.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import ch.ls.host.ProjectEndpoints;
import ch.ls.host.TimeEndpoints;
import ch.ls.si.model.service.AssignService;
import ch.ls.si.model.service.TimeReportingService;
import ch.ls.si.controller.SINavigationActivity;
import ch.ls.si.view.cost_group.costunit.assign.inline.CreateEffortFragment;
import ch.ls.si.view.time_reporting.TimeReportingEndlessTabHostFragment;

import com.google.gson.JsonObject;

import java.util.List;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TimeReportingTest extends AppTest {

    /**
     * The text of an empty day's list, used as the sign that a day has loaded.
     */
    private static final String NONE = "No working hours on this day";

    @After
    public void clockBack() {
        // As an @After method it runs even when the test failed.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private void login() {
        // OK dismisses the dialog of the first start.
        login("full@example.ch", "Full-2024").tap("OK");
    }

    /** Adds a time of now to an hour later through the dashboard's "+", as its editor proposes. */
    private void addFromDashboard() {
        // Saves without any edit; the dashboard title confirms that the editor has closed.
        app.tap("btnAddTimeReporting").tap("Add working hours").tap("Save").awaitText("Dashboard");
    }

    /** Creates a customer and its project "Website" through the app, as the effort editor needs one. */
    private void project() {
        customer("Muster AG");
        app.drawer("Project management").drawer("Projects");
        project("Website");
    }

    private static List<JsonObject> stored() {
        // Every test here uses only the full account, so this list holds all the times the test
        // created.
        return TimeEndpoints.stored("full@example.ch");
    }

    private String text(String id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) app.find(id)).getText().toString();
    }

    /** The shown time ("09:05:00") as the app sends it (905). */
    private static int sent(String shown) {
        // Keeps the hours and minutes and drops the seconds: "14:30:59" becomes "1430", parsed as
        // 1430. A leading zero vanishes in parsing.
        return Integer.parseInt(shown.substring(0, 2) + shown.substring(3, 5));
    }

    /** The time as the app sends it (905) as its list shows it ("09:05"). */
    private static String shown(JsonObject time, String key) {
        // Integer division gives the hours and the remainder the minutes, so 1430 gives 14 and 30,
        // shown as "14:30". %02d pads 905 to "09:05".
        return String.format("%02d:%02d", time.get(key).getAsInt() / 100, time.get(key).getAsInt() % 100);
    }

    @Test
    public void addsATimeToTheDayTheTabsShow() throws Exception {
        login();
        app.drawer("Project management").drawer("Time reporting").awaitText(NONE);
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // The left arrow moves the tabs one day back, here to yesterday.
        app.tap("ivArrowLeft");
        // The tab's date ends in day.month.year without leading zeros.
        assertTrue(text("tvDate").endsWith(" " + yesterday.toString("d.M.yyyy")));
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonAdd");
        // the hand of the end's clock to half past
        app.tap("End").touch("timePicker", 0.5f, 1f).back().tap("Save").awaitText("Fabienne Full");
        // The time lands on the day the tabs showed, not on today. Its end ends in 30 because of
        // the half-past touch.
        JsonObject time = stored().get(0);
        assertEquals(yesterday.toString(), time.get("date").getAsString());
        assertTrue(time.get("end").getAsString().endsWith("30"));
        // The time is stored with the logged-in user's id.
        assertEquals(101, time.get("user_id").getAsInt());
        // today's times are asked for by their day: the new one isn't among them
        app.back().tap("btnTimeReporting").awaitText(NONE);
        // Opened from the dashboard, the tabs start at today, so yesterday's time stays absent
        // until the tabs step one day back.
        assertFalse(app.texts().contains("Fabienne Full"));
        app.tap("ivArrowLeft").awaitText("Fabienne Full");
        // the project management landing's time row opens its day, on the efforts tab too
        app.back().tap("btnProjectManagement").tap("btnTimeReporting").tap(yesterday.toString("dd.MM.yyyy")).awaitText("Fabienne Full");
        // The efforts tab keeps the day the times tab showed.
        app.tap("Assignments").awaitText("No assignments on this day");
        assertTrue(text("tvDate").endsWith(" " + yesterday.toString("d.M.yyyy")));
        // the closed time screens are let go
        assertOnlyOpenScreens(TimeReportingService.class, "mCallback");
    }

    @Test
    public void theEffortsTabListsTheDaysEfforts() throws Exception {
        login();
        project();
        // Starts on the times tab and then moves to the efforts tab; both are empty for today.
        app.drawer("Time reporting").awaitText(NONE).tap("Assignments").awaitText("No assignments on this day");
        // The effort editor comes up with the project created above.
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonAdd").awaitText("Website");
        // 1.5 hours show as 1:30 h, since half an hour is 30 minutes.
        app.type("etHoursValue", "1.5").tap("action_save").awaitText("1:30 h");
        // the day before has none (its neighbours show "Loading…" until they are shown)
        app.tap("ivArrowLeft").awaitText("No assignments on this day");
        // each day is asked for twice; the second answer comes before the test ends
        app.settle(500);
        // The late second answer must not raise any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // the closed effort editor is let go when the next one opens
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonAdd").awaitText("Website");
        assertOnlyOpenScreens(AssignService.class, "mCallbacks");
    }

    @Test
    public void editsATimeAndLeavesAnUnchangedOneWithoutAsking() {
        login();
        addFromDashboard();
        app.tap("btnTimeReporting").awaitText("Fabienne Full").tap("Fabienne Full").awaitText("Edit time");
        // Leaving the unchanged editor asks nothing and goes straight back.
        app.back();
        // Back must land on the tab host, not skip past it.
        assertTrue(((SINavigationActivity) app.current()).getFragStack().topBackStack() instanceof TimeReportingEndlessTabHostFragment);
        // Touching the clock's right edge at half its height sets the start's minutes to 15, which
        // the poll below checks.
        app.tap("Fabienne Full").tap("Start").touch("timePicker", 1f, 0.5f).back().tap("Save");
        app.await("the edit", 15000, () -> stored().get(0).get("start").getAsString().endsWith("15"));
        // The row shows start and end in hh:mm form, rebuilt from the stored integers by shown().
        app.awaitText(shown(stored().get(0), "start") + " - " + shown(stored().get(0), "end"));
    }

    @Test
    public void deletesATimeAfterAsking() {
        login();
        addFromDashboard();
        app.tap("btnTimeReporting").awaitText("Fabienne Full");
        // Switches to multi-delete mode, then taps the delete icon, which asks for confirmation.
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonDeleteMultiple").tap("icDelete");
        app.awaitText("Are you sure you want to delete this?").tap("Yes").awaitText(NONE);
        assertTrue(stored().isEmpty());
    }

    @Test
    public void aNewTimeIsDiscardedOnlyAfterAsking() {
        login();
        app.tap("btnAddTimeReporting").tap("Add working hours").back();
        // No keeps the editor open under its New time title.
        app.awaitText("Are you sure you want to discard your changes?").tap("No");
        assertTrue(app.texts().contains("New time"));
        // Yes discards the time: the dashboard returns and nothing was stored.
        app.back().tap("Yes").awaitText("Dashboard");
        assertTrue(stored().isEmpty());
    }

    @Test
    public void theRecorderRunsInTheForegroundAndKeepsNoTooShortTime() {
        login();
        // 30 seconds pass with the recorder running, so the timer reads 00:00:3 followed by some
        // digit.
        app.tap("recordBackground").later(30);
        assertTrue(text("tvTimer").startsWith("00:00:3"));
        NotificationManager notifications = (NotificationManager) app.current().getSystemService(Context.NOTIFICATION_SERVICE);
        // The recorder posts a notification while it runs; the first posted one is taken as that
        // notification.
        Notification running = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Recording working time", shadowOf(running).getContentTitle());
        // Stopping after about 30 seconds is refused as too short. After OK, the timer is back at
        // zero and nothing is stored.
        app.tap("recordBackground").awaitText("The recorded working time is too short to be saved.").tap("OK");
        assertEquals("00:00:00", text("tvTimer"));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void theRecorderAddsTheRecordedSpanAsATime() {
        login();
        app.tap("recordBackground").later(90).tap("recordBackground").awaitText("Recording finished");
        // The total drops the seconds, so 90 seconds show as 00:01:00.
        assertEquals("00:01:00", text("txtTotalValue"));
        // Start and end are read from the summary before adding, then converted to hhmm integers
        // for comparison.
        int start = sent(text("txtStartValue"));
        int end = sent(text("txtEndValue"));
        app.tap("Add working hours").awaitText("Working time has been recorded.");
        JsonObject time = stored().get(0);
        // The stored time must carry exactly those minutes and today's date, and the timer must
        // reset.
        assertEquals(start, time.get("start").getAsInt());
        assertEquals(end, time.get("end").getAsInt());
        assertEquals(LocalDate.now().toString(), time.get("date").getAsString());
        assertEquals("00:00:00", text("tvTimer"));
    }

    @Test
    public void theRecorderAddsTheRecordedHoursAsAnEffort() {
        login();
        project();
        // 1800 seconds of recording is half an hour.
        app.drawer("Dashboard").tap("recordBackground").later(1800).tap("recordBackground").awaitText("Recording finished");
        app.tap("Add effort");
        assertTrue(((SINavigationActivity) app.current()).getFragStack().topBackStack() instanceof CreateEffortFragment);
        // The effort editor opens with the recorded half hour as 0.50 hours.
        assertTrue(app.texts().contains("0.50"));
        // the editor takes the first project; the activity is picked
        app.awaitText("Website").tap("llActivityWrapper").tap("Development").back().tap("action_save").awaitText("Dashboard");
        JsonObject effort = ProjectEndpoints.stored("full@example.ch", "assigns").get(0);
        // hours, type and type_id are joined through JsonElement.toString, so they match only as
        // JSON numbers; a string would print with quotes. activity and date use getAsString
        // instead.
        assertEquals("0.5 1 2 Development " + LocalDate.now(), effort.get("hours") + " " + effort.get("type") + " "
                + effort.get("type_id") + " " + effort.get("activity").getAsString() + " " + effort.get("date").getAsString());
    }

    @Test
    public void theRecorderContinuesFromItsStartOrResets() {
        login();
        app.tap("recordBackground").later(90).tap("recordBackground").awaitText("Recording finished");
        String start = text("txtStartValue");
        // Continue resumes from the 90 seconds already recorded, so 60 more seconds bring the
        // timer to 2 minutes 30.
        app.tap("Continue").later(60);
        assertTrue(text("tvTimer").startsWith("00:02:3"));
        app.tap("recordBackground").awaitText("Recording finished");
        // The start stays that of the first recording. The total of 150 seconds shows as 00:02:00,
        // with the seconds dropped.
        assertEquals(start, text("txtStartValue"));
        assertEquals("00:02:00", text("txtTotalValue"));
        // Reset clears the timer without storing a time.
        app.tap("Reset");
        assertEquals("00:00:00", text("tvTimer"));
        assertTrue(stored().isEmpty());
    }
}
