/*
 * Lets the user browse the available layouts as preview images in a pager and stores the one on
 * screen when the user goes back. onCreate registers an event receiver and starts a layout fetch
 * if layouts have not been fetched yet. Each pager reset makes getAdapter turn the service's
 * layouts into pages with preview links, then jumps to the current layout of the layoutable.
 * onLayoutsUpdated and layout-updated events refresh the action bar title, and onBackPressed
 * writes the layout at the current pager position back to the layoutable.
 */
package ch.ls.core.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.events.EventLayoutUpdated;
import ch.ls.core.helpers.PagerPage;
import ch.ls.core.model.Layout;
import ch.ls.core.model.User;
import ch.ls.core.model.helpers.Layoutable;
import ch.ls.core.model.service.LayoutService;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.exception.LayoutNotSetException;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public abstract class LayoutPagerFragment extends ImagePagerFragment implements LayoutService.LayoutServicable {

    private final static String TAG = LayoutPagerFragment.class.getSimpleName();
    private PreviewImagePager mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_pager_touch_enabled, container, false);
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    /**
     * Falls back to the generic layout string when no layout is set or the layout cannot give its
     * name.
     */
    @Override
    public String getActionBarTitle() {
        String name;
        try {
            name = getmLayoutable().getLayout().getName();
        } catch (LayoutNotSetException | Layout.LayoutException e) {
            name = getString(R.string.layout);
        }
        return name;
    }

    protected Layout getCurrentLayout() throws LayoutNotSetException {
        Layoutable doc = getmLayoutable();
        return doc.getLayout();
    }

    /**
     * Maps the pager position back to a layout through the service, so the page order must match
     * the service's layout order. A missing layout is reported, not thrown.
     */
    protected void onSaveChanges() {
        int item = this.viewPager.getCurrentItem();
        LayoutService service = getService();
        try {
            Layout layout = service.getByPosition(item);
            Layoutable layoutable = getmLayoutable();
            layoutable.setLayout(layout);
        } catch (LayoutNotSetException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEventReciever(new EventReciever());
        LayoutService ls = getService();
        // Skips the request when LayoutService reports that layouts were already fetched.
        if (!LayoutService.areFetched()) {
            ls.startRequestFetchLayouts();
        }
    }



    @Override
    public boolean onBackPressed() {
        // Saves before the superclass handles back, so the choice is stored even if the fragment
        // is closed next.
        this.onSaveChanges();
        return super.onBackPressed();
    }

    protected abstract LayoutService getService();

    protected abstract AppEnvironment getEnvironment() throws EnvironmentNotSetException;

    protected abstract User getUser();

    @SuppressWarnings("UnusedDeclaration")
    public abstract Layoutable getmLayoutable();

    @Override
    protected void onPageChanged(int position, String title) {
        Log.v(TAG, "set getTitle to " + title);
        this.isInEditMode(true);
        this.setActionBarTitle(title);
    }

    @Override
    public void resetPager() {
        // Navigation comes after the adapter is installed, so setCurrentItem works against the new
        // page count.
        super.resetPager();
        navigateToCurrentlayout();
    }

    private void navigateToCurrentlayout() {
        try {
            LayoutService service = getService();
            Layout layout = getCurrentLayout();
            // ViewPager clamps an out-of-range item, such as -1, to the first page.
            int indexOf = service.indexOf(layout);
            this.viewPager.setCurrentItem(indexOf);
        } catch (LayoutNotSetException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    protected PreviewImagePager getAdapter() {
        List<Layout> layouts;
        PagerPage[] pages;
        try {
            try {
                layouts = getService().getLayouts();
            } catch (LayoutNotSetException e) {
                layouts = new ArrayList<>();
            }
            // The page count comes from getPages(), not from the list size, and layouts.get(i) is
            // called for every index below it, so the list must hold at least that many layouts.
            pages = new PagerPage[getService().getPages()];
            for (int i = 0; i < pages.length; i++) {
                Layout layout = layouts.get(i);
                int dId = layout.getId();
                // Page numbers in the link are 1-based: the first layout (i = 0) asks for page 1.
                String link = getLink(dId, i + 1);
                PagerPage pp = new PagerPage(link, layout.getName());
                pages[i] = pp;
            }
        } catch (EnvironmentNotSetException | Layout.LayoutException | AppEnvironment.AppEnvironmentException e) {
            // Any environment or layout error yields an empty pager, not a partly filled one.
            pages = new PagerPage[0];
        }
        return getAdapter(pages);
    }

    /**
     * Builds the preview URL from the API base. For layout id 7 on page 1, the path is
     * /layout/preview/id/7/size/1240/page/1/ followed by token/ and the user's token.
     */
    private String getLink(int documentId, int current) throws EnvironmentNotSetException, AppEnvironment.AppEnvironmentException {
        User user = getUser();
        AppEnvironment env = getEnvironment();
        String link = env.getFullApiUri();
        link += "/layout/preview/";
        link += "id/" + documentId + "/";
        link += "size/1240/page/" + current + "/";
        // the user token is kept out of the log
        String linkWithoutToken = link;
        link += "token/" + user.getToken();
        d("link=" + linkWithoutToken);
        return link;
    }

    /**
     * Keeps one adapter for all resets. Later calls only swap in the new pages and notify.
     */
    protected PreviewImagePager getAdapter(PagerPage[] pages) {
        if (this.mAdapter == null) {
            this.mAdapter = new LayoutsImagePager(pages);
        } else {
            this.mAdapter.setPages(pages);
            this.mAdapter.notifyDataSetChanged();
        }
        return this.mAdapter;
    }

    @Override
    public void onLayoutsUpdated(List<Layout> mLayouts) {
        // Rebuilds the pages from the new layouts, then sets the title again from the current
        // layout's name.
        this.resetPager();
        setActionBarTitle(getActionBarTitle());
    }

    public class LayoutsImagePager extends PreviewImagePager {

        public LayoutsImagePager(PagerPage[] pages) {
            super(pages);
        }

        @Override
        protected void onPagerPageChanged(int position, String title) {
            super.onPagerPageChanged(position, title);
            setActionBarTitle(title);
        }
    }

    public class EventReciever {

        @SuppressWarnings("UnusedDeclaration")
        @Subscribe
        public void onEventLayoutUpdated(EventLayoutUpdated event) {
            // Events can arrive after the fragment is detached, when getString would fail without
            // an activity.
            if (getActivity() != null) {
                String title = getActionBarTitle();
                setActionBarTitle(title);
            }
        }
    }
}
