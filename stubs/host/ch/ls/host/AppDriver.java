/*
 * The host's part (Robolectric is the phone here): starts the app's activities, follows the
 * activities they start, and types, taps, goes back and reads the screen as a person would.
 * It answers what the app asks other apps for (a gallery, a camera) as those apps would.
 * The shell (AppShell) and the tests drive the app through it.
 */
package ch.ls.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.github.barteksc.pdfviewer.PDFView;
import com.squareup.timessquare.CalendarPickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import ch.ls.core.api.VolleyProvider;
import ch.ls.si.LogoutService;

import org.joda.time.DateTimeUtils;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class AppDriver {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> controller;
    /** The activities that started another and stay below it, the nearest first. */
    private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The intents that the app hands on to other apps of the phone (mail, browser, dialer, map). */
    public final List<Intent> handedOn = new ArrayList<>();

    /** The app's requests whose answer has not yet reached it. */
    private final Set<Request<?>> open = ConcurrentHashMap.newKeySet();

    public AppDriver() {
        bindLogoutService();
        VolleyProvider.requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) open.add(request);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) open.remove(request);
        });
    }

    /** As on a phone, binding the logout service reaches the one instance that a start reaches. */
    private void bindLogoutService() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LogoutService.class),
                service(LogoutService.class.getName()).get().onBind(null));
    }

    public Activity current() {
        return controller.get();
    }

    public AppDriver start(Class<? extends Activity> activity) {
        return start(new Intent(app, activity));
    }

    @SuppressWarnings("unchecked")
    public AppDriver start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
            if (controller != null && controller.get().isFinishing())
                controller.pause().stop().destroy();
            controller = next;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** Ends the shown activity and the running services, as leaving the app does. */
    public void close() {
        if (controller != null)
            controller.pause().stop().destroy();
        for (ServiceController<? extends Service> service : services.values())
            service.destroy();
        services.clear();
    }

    /** Runs the main looper for about the given time, following every activity the app starts. */
    public AppDriver settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public AppDriver await(String what, long millis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out waiting for " + what + "; the screen shows " + texts());
                step();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public AppDriver awaitActivity(final Class<? extends Activity> activity) {
        return await(activity.getSimpleName(), 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isInstance(current());
            }
        });
    }

    public AppDriver awaitText(final String text) {
        return await("\"" + text + "\" on screen", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts().contains(text) || text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Lets the given time pass on the phone's clock, running what falls due. */
    public AppDriver pass(long seconds) {
        for (long i = 0; i < seconds; i++)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        step();
        return this;
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(String name) {
        if (!services.containsKey(name)) {
            try {
                services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return services.get(name);
    }

    private void step() {
        ShadowLooper.idleMainLooper();
        // Robolectric lists bind intents among the started ones; the app's bind intents are bare
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; )
            if (s.getAction() != null || s.getExtras() != null) {
                Service started = service(s.getComponent().getClassName()).withIntent(s).startCommand(0, 1).get();
                // a service that stops itself ends, as on a phone, and the next start makes a new one
                if (shadowOf(started).isStoppedBySelf())
                    services.remove(s.getComponent().getClassName()).destroy();
            }
        for (Intent s; (s = shadowOf(app).getNextStoppedService()) != null; )
            if (services.containsKey(s.getComponent().getClassName())) {
                services.remove(s.getComponent().getClassName()).destroy();
                // a stopped logout service comes back as a new instance, which the next binds reach
                if (s.getComponent().getClassName().equals(LogoutService.class.getName()))
                    bindLogoutService();
            }
        Intent next = shadowOf(app).getNextStartedActivity();
        // an intent for another app (mail, browser, dialer, map, a chooser, a gallery, a camera) is kept for the host to read or answer
        if (next != null && next.getComponent() == null)
            handedOn.add(next);
        if (next != null && next.getComponent() != null) {
            if (!current().isFinishing())
                below.push(controller);
            start(next);
        } else if (current().isFinishing() && !below.isEmpty()) {
            // back to the activity below, which gets the result as on a phone
            Activity done = current();
            controller.pause().stop().destroy();
            controller = below.pop();
            shadowOf(current()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        } else {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {}
        }
        shadowOf(Looper.getMainLooper()).idle();
        // nothing draws here, so slides that move on while drawing (the drawer's) are moved on
        moveOn(current().getWindow().getDecorView());
    }

    private static void moveOn(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                moveOn(((ViewGroup) v).getChildAt(i));
    }

    /** The view with this id name, or else the one that shows this text (dialogs first). */
    public View find(String idOrText) {
        for (View root : roots()) {
            int id = current().getResources().getIdentifier(idOrText, "id", current().getPackageName());
            View v = id != 0 ? findShown(root, x -> x.getId() == id) : null;
            if (v == null)
                v = findByText(root, idOrText);
            if (v == null && id != 0)
                v = root.findViewById(id);
            if (v != null)
                return v;
        }
        throw new AssertionError("no view " + idOrText + " on screen; it shows " + texts());
    }

    /** As a finger does: the field takes the focus (the one before loses it), then the text. */
    public AppDriver type(String id, String text) {
        ready();
        TextView field = (TextView) find(id);
        field.requestFocus();
        field.setText(text);
        return this;
    }

    /** Clicks the view; a row of a list is clicked as the list's item. */
    public AppDriver tap(String idOrText) {
        // a person takes a moment between two taps; the view is looked up after it, not before
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ready();
        // as a person does, waits until the view shows (a list's rows come with its reply)
        await(idOrText + " on screen", 15000, () -> {
            try {
                return find(idOrText) != null;
            } catch (AssertionError e) {
                return false;
            }
        });
        return tap(find(idOrText));
    }

    /** As a person waits while the screen loads: until every request of the app has its answer. */
    private void ready() {
        await("the app's requests", 15000, open::isEmpty);
    }

    /** As a finger does: the view or its nearest clickable parent takes the tap, or else the list. */
    private AppDriver tap(View v) {
        View row = v;
        while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView))
            row = (View) row.getParent();
        if (!row.isClickable() && row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            (row.isClickable() ? row : v).performClick();
        }
        step();
        return this;
    }

    public AppDriver back() {
        ready();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            dialog.onBackPressed();
        else
            current().onBackPressed();
        step();
        return this;
    }

    /** Opens the navigation drawer and taps its entry there. */
    public AppDriver drawer(String entry) {
        DrawerLayout layout = (DrawerLayout) find("drawer_layout");
        // at once: nothing draws here, so an animated slide would never end
        layout.openDrawer(GravityCompat.START, false);
        step();
        AdapterView<?> list = (AdapterView<?>) find("navigation_drawer");
        View v = findByText(list, entry);
        // scrolls the list down to the entry, as a finger would
        for (int i = 0; v == null && i < list.getCount(); i++) {
            list.setSelection(i);
            step();
            v = findByText(list, entry);
        }
        if (v == null)
            throw new AssertionError("no drawer entry " + entry + "; the screen shows " + texts());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return tap(v);
    }

    /** The texts that the shown views hold, the latest dialog's first, with a field's error and a PDF's page count. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots())
            collect(root, texts);
        return texts;
    }

    public void screenshot(File png) throws IOException {
        try (FileOutputStream out = new FileOutputStream(png)) {
            draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The window drawn onto a bitmap of its size. */
    private Bitmap draw() {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null)
            roots.add(dialog.getWindow().getDecorView());
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    private static View findByText(View v, String text) {
        return findShown(v, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()));
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            texts.add(((TextView) v).getText().toString());
        if (v instanceof TextView && ((TextView) v).getError() != null)
            texts.add("field error: " + ((TextView) v).getError());
        if (v instanceof PDFView)
            texts.add("pdf: " + ((PDFView) v).getPageCount() + (((PDFView) v).getPageCount() == 1 ? " page" : " pages"));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), texts);
    }

    /** Gives the view the focus, as a finger on a text field does. */
    public AppDriver focus(String id) {
        find(id).requestFocus();
        step();
        return this;
    }

    /** Scrolls the list with this id (or the list it wraps) down to its last row, as a finger would. */
    public AppDriver scroll(String id) {
        // as a person waits for the list to load: a reply still on its way can rebuild it (a created
        // catalog item's rebuilds the tabs), and the page asked for by a scroll before then is lost
        ready();
        View v = find(id);
        while (!(v instanceof AbsListView))
            v = ((ViewGroup) v).getChildAt(0);
        ((AbsListView) v).setSelection(((AbsListView) v).getCount() - 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        step();
        return this;
    }

    /**
     * Pulls the list with this id down at its top, as a finger does: down, a move well past the
     * refresh threshold, up; the list's own refresh listener runs (a spinner's once it has slid in).
     */
    public AppDriver pull(String id) {
        ready();
        View v = find(id);
        float x = v.getWidth() / 2f, y = v.getHeight() / 10f, far = 300 * v.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Robolectric runs a view animation without drawing it, so the view never hears that it
        // ended; the spinner's slide, whose end starts the refresh, is drawn here as a phone does
        // (a frame starts it, the next ends it, and an animation asks for one frame more)
        ShadowView.setUseRealViewAnimations(true);
        try {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++)
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + far * i / 10, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + far, 0));
            for (int i = 0; i < 3; i++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                frame();
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
        step();
        return this;
    }

    /** Draws the window at the phone's time as its screen would; a view animation ends while drawing. */
    private void frame() {
        ReflectionHelpers.setField(ReflectionHelpers.getField(current().getWindow().getDecorView(), "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        draw();
    }

    /** The first shown view that matches; the screens that the app hides below the top one hold the same ids. */
    private static View findShown(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (match.test(v))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findShown(((ViewGroup) v).getChildAt(i), match);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Answers what the app asked another app for (the latest such intent), as that app would: a
     * camera writes the photo where the request's EXTRA_OUTPUT points, a gallery hands back the
     * picked image files as file: URIs.
     */
    public AppDriver answer(File... images) throws IOException {
        step();
        Intent request = handedOn.get(handedOn.size() - 1);
        Intent result = new Intent();
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                out.write(Files.readAllBytes(images[0].toPath()));
            }
        } else {
            result.setClipData(ClipData.newRawUri(null, Uri.fromFile(images[0])));
            for (int i = 1; i < images.length; i++)
                result.getClipData().addItem(new ClipData.Item(Uri.fromFile(images[i])));
        }
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, result);
        step();
        return this;
    }

    /** Moves the phone's clock (and the app's Joda clock) on by the given time, running what falls due. */
    public AppDriver later(long seconds) {
        DateTimeUtils.setCurrentMillisOffset(DateTimeUtils.currentTimeMillis() - System.currentTimeMillis() + seconds * 1000);
        return pass(seconds);
    }

    /** Touches the view at a point given as fractions of its width and height, as a finger does. */
    public AppDriver touch(String id, float x, float y) {
        View v = find(id);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * v.getWidth(), y * v.getHeight(), 0));
        step();
        return this;
    }

    /** Picks the day (yyyy-MM-dd) in the calendar with this id, as a finger on its cell does. */
    public AppDriver pick(String id, String day) {
        ((CalendarPickerView) find(id)).selectDate(java.sql.Date.valueOf(day));
        step();
        return this;
    }

    /** Leaves the app, then taps a push: its message and additional data (JSON) go to the push service's stand-in. */
    public AppDriver push(String message, String data) {
        close();
        try {
            OneSignal.open(message, new JSONObject(data));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return start(shadowOf(app).getNextStartedActivity());
    }

    /** Swipes the pager with this id on to the page (from 0), as a finger does. */
    public AppDriver swipe(String id, int page) {
        ((ViewPager) find(id)).setCurrentItem(page);
        step();
        return this;
    }

    /**
     * Drags the list row that shows the text by its handle (the view with this id) onto the row
     * that shows the other text, as a finger does: down on the handle, a move, up.
     */
    public AppDriver drag(String handle, String row, String onto) {
        View from = rowOf(find(row)), to = rowOf(find(onto));
        ListView list = (ListView) from.getParent();
        View h = from.findViewById(current().getResources().getIdentifier(handle, "id", current().getPackageName()));
        int[] at = new int[2], origin = new int[2];
        list.getLocationInWindow(origin);
        h.getLocationInWindow(at);
        float x = at[0] - origin[0] + h.getWidth() / 2f, y = at[1] - origin[1] + h.getHeight() / 2f;
        float target = to.getTop() + to.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, target, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, target, 0));
        step();
        return this;
    }

    private static View rowOf(View v) {
        while (!(v.getParent() instanceof ListView))
            v = (View) v.getParent();
        return v;
    }
}
