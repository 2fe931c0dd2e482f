/*
 * An abstract Android fragment that shows dated pages in a ViewPager, which grows at either end
 * whenever the user reaches an edge; each page lists the items of one Pageable. Pages are stored
 * in a map keyed by the adapter's class simple name, and that map is saved and restored with the
 * instance state; the adapter's view holders are built lazily from the stored list. Selecting a
 * page refreshes the date label, redraws the page, starts a load if the page is pending, and then
 * adds one-month margin pages at whichever edge was reached. A counter of outstanding requests
 * drives the progress indicator: starting a page update increments it, and the fetch, delete,
 * error and cancel callbacks decrement it. Floating action buttons, shown according to
 * permissions, toggle a delete-multiple mode, open settings or add items.
 */
package ch.ls.si.view.base;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.EventRecieverFragment;
import ch.ls.core.adapters.holders.EditListViewHolder;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.helpers.Parent;
import ch.ls.core.utils.DialogHandler;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.UIHandler;
import ch.ls.core.widgets.DynamicPagerAdapter;
import ch.ls.core.widgets.DynamicPagerViewHolder;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Unit;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.SIUIHandler;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public abstract class EndlessPagerFragment extends EventRecieverFragment implements View.OnClickListener {
    private static final String TAG = EndlessPagerFragment.class.getSimpleName();

    /**
     * Bundle key under which the delete-multiple flag is saved and restored across recreation.
     */
    private static final String KEY_DELETE_MULTIPLE = "KEY_DELETE_MULTIPLE";
    /**
     * Flipped by the delete-multiple button, by the settings button while active, and by the home
     * action; it selects the CHECK or BURGER icon and survives instance-state saves.
     */
    private boolean mInDeleteMultiple; //toggle mode
    private PageChangeHandler mPageChangeListener;
    /**
     * Count of requests still outstanding; progress is visible while it is above zero, so with two
     * loads running, one error leaves it at 1 and the indicator stays.
     */
    private int mRequesters;
    /**
     * Pages per adapter, keyed by the adapter's class simple name; serialized in
     * onSaveInstanceState and read back in onCreate, so pages outlive recreation and the view
     * holders are rebuilt from it.
     */
    protected HashMap<String, List<Pageable>> mViewsHolders;
    /**
     * Position that init navigates to when stored pages already exist; it is private and only
     * onCreate assigns it, with 1 on a fresh start or the saved value otherwise.
     */
    private int mLastPos;
    /**
     * Page at the current pager position, set by refreshPagerPage on every selection; the
     * no-argument startRequestUpdatePage and addItemUnique act on it.
     */
    protected Pageable mCurrentPage;
    protected TextView txtDate;
    protected ViewPager viewPager;
    private ButtonClickHandler mButtonClickHandler;
    private FloatingActionsMenu mFloatingActionsMenu;
    private MaterialMenuDrawable mDrawable;
    private MaterialMenuDrawable.IconState mIconState;
    /**
     * Cached instance obtained through getPageChangeListener, so initUI and init share the same
     * handler.
     */
    private PageChangeHandler mPageChangeHandler;

    /**
     * A failed request no longer counts toward the progress indicator once the base handling has
     * run.
     */
    @Override
    public void onError(@NonNull ResponseInfo resApi, @Nullable String result) {
        super.onError(resApi, result);
        removeProgressRequester();
    }

    @Override
    public void onCancelled() {
        removeProgressRequester();
    }

    /**
     * Any count of zero or below hides the indicator; any positive count shows it.
     */
    private void refreshProgress() {
        final boolean show = mRequesters > 0;
        Log.i(TAG, "Refreshing progress. show=" + show + ". Number of requesters=" + mRequesters);
        showProgress(show);
    }

    /**
     * Paired with removeProgressRequester; each request start must be matched by exactly one
     * release, or the indicator stays on or hides early.
     */
    protected void addProgressRequester() {
        ++mRequesters;
        refreshProgress();
    }

    protected void removeProgressRequester() {
        --mRequesters;
        refreshProgress();
    }

    /**
     * Receives day first; OnDateSetHandler reorders the picker's year, month, day arguments into
     * this order.
     */
    protected abstract void onDatePicked(int day, int monthOfYear, int year);

    public boolean isInDeleteMultipleMode() {
        return mInDeleteMultiple;
    }

    /**
     * Runs only while attached to an activity; when detached, neither the redraw nor the counter
     * decrement happens.
     */
    public final void onCostGroupFetched(Pageable costGroup) {
        if (getActivity() != null) {
            final EndlessPagerAdapter adapter = getAdapter();
            adapter.redrawCurrentView(); //update view
            removeProgressRequester();
        }
    }

    /**
     * Same flow as a fetched page: redraw the visible page so the removed row disappears, then
     * release one request.
     */
    public final void onCostDeleted(Pageable group, Unit cost) {
        if (getActivity() != null) {
            EndlessPagerAdapter adapter = getAdapter();
            adapter.redrawCurrentView(); //update view
            removeProgressRequester();
        }
    }

    /**
     * Empty final hooks; subclasses cannot react to these events through them.
     */
    public final void onParentsListFetched(List<Parent> list) {
    }

    public final void onCostUpdated(Unit cost) {
    }

    public final void onParentFetched(Parent item) {
    }

    protected abstract void loadInitialData();

    protected abstract void initPager();

    public abstract EndlessPagerAdapter getAdapter();

    /**
     * init either creates a first page or returns to the last position; pages are then filled in
     * from the edge up to getLastDate, and the pager selects that page.
     */
    public void refreshUi() {
        EndlessPagerAdapter adapter = getAdapter();
        adapter.init();
        adapter.populateAdapterWithEmptyAssignGroup(getLastDate());
    }

    protected abstract void setupDatePicker(OnDateSetHandler dateSetHandler);

    /**
     * Defaults to the current moment, so refreshUi moves to today's page unless a subclass
     * overrides this.
     */
    protected DateTime getLastDate() {
        return DateTime.now();
    }

    @Override
    public final int getMenuForEditMode() {
        return R.menu.ok;
    }

    /**
     * Inserts into the stored list for the key; pos must lie between 0 and the list size,
     * otherwise List.add throws IndexOutOfBoundsException.
     */
    public void addPage(String key, Pageable cg, int pos) {
        List<Pageable> pagesList = getListById(key);
        pagesList.add(pos, cg);
    }

    @NonNull
    public List<Pageable> getListById(String key) {
        Map<String, List<Pageable>> vh = getViewHolders();
        List<Pageable> list = vh.get(key);
        if (list == null) {
            vh.put(key, new ArrayList<Pageable>());
            list = getListById(key);
        }
        return list;
    }

    /**
     * Created lazily because onCreate may restore a null map from a bundle saved without pages.
     */
    private Map<String, List<Pageable>> getViewHolders() {
        if (mViewsHolders == null) {
            mViewsHolders = new HashMap<>();
        }
        return mViewsHolders;
    }

    /**
     * Asking about an unknown key creates its empty list as a side effect.
     */
    public boolean isEmpty(String key) {
        List<?> list = getListById(key);
        int size = list.size();
        return size == 0;
    }

    public void clear(String key) {
        List<?> list = getListById(key);
        if (list != null) {
            list.clear();
        }
    }

    public int getLastPosition() {
        return mLastPos;
    }

    /**
     * With one page, current and last are both 0, so this and isFirstItem both return true.
     */
    public boolean isLastItem() {
        final int current = viewPager.getCurrentItem();
        final int count = viewPager.getAdapter().getCount();
        final int last = count - 1;
        return current == last;
    }

    public boolean isFirstItem() {
        int current = viewPager.getCurrentItem();
        return current == 0;
    }

    /**
     * Flips the mode first so onDeleteMultipleToggle reads the new value when choosing the icon.
     */
    protected final void onFloatingActionButtonDeleteMultipleClicked() {
        isInDeleteMultipleMode(!isInDeleteMultipleMode());
        onDeleteMultipleToggle();
    }

    protected void onFloatingActionButtonOptionsClicked() {
        onSettingsClicked();
    }

    @Override
    public final void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.floatingActionButtonDeleteMultiple) {
            onFloatingActionButtonDeleteMultipleClicked();
        } else if (viewId == R.id.floatingActionButtonOptions) {
            onFloatingActionButtonOptionsClicked();
        } else if (viewId == R.id.floatingActionButtonAdd) {
            onFloatingActionButtonAddClicked();
        } else {
            return;
        }
        mFloatingActionsMenu.collapse();
    }

    protected abstract void onFloatingActionButtonAddClicked();

    protected abstract void onSettingsClicked();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        initPager();
        loadInitialData();

        mFloatingActionsMenu = (FloatingActionsMenu) view.findViewById(R.id.floatingActionsMenu);
        FloatingActionButton mFloatingActionButtonSettings = (FloatingActionButton) view.findViewById(R.id.floatingActionButtonSettings);
        // Resolves the theme attribute to a colour in value.data, which becomes the stroke colour
        // of the menu drawable.
        final TypedValue value = new TypedValue();
        final Resources.Theme theme = getContext().getTheme();
        theme.resolveAttribute(R.attr.contactTabTextColor, value, true);
        mDrawable = new MaterialMenuDrawable(getActivity(), value.data, MaterialMenuDrawable.Stroke.THIN);

        // After recreation with delete-multiple active, the icon starts as CHECK instead of
        // animating to it.
        if (isInDeleteMultipleMode()) {
            mIconState = MaterialMenuDrawable.IconState.CHECK;
            mDrawable.setIconState(mIconState);
        }
        mFloatingActionButtonSettings.setImageDrawable(mDrawable);
        // The settings button is offered when any of add, manage or edit permission is held; its
        // click leaves delete-multiple mode if active, otherwise it opens or closes the action
        // menu.
        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonSettings, hasFeature(), hasAddPermission() || hasManagePermission() || hasEditPermission(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInDeleteMultipleMode()) {
                    isInDeleteMultipleMode(!isInDeleteMultipleMode());
                    onDeleteMultipleToggle();
                } else {
                    if (mFloatingActionsMenu.isExpanded()) {
                        mFloatingActionsMenu.collapse();
                    } else {
                        mFloatingActionsMenu.expand();
                    }

                }
            }
        });
        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonDeleteMultiple, hasFeature(), hasManagePermission(), this);
        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonOptions, hasFeature(), hasEditPermission(), this);
        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonAdd, hasFeature(), hasAddPermission(), this);
        // With no permission at all, the whole action menu is hidden rather than showing an empty
        // one.
        if (!hasAddPermission() && !hasEditPermission() && !hasManagePermission()) {
            mFloatingActionsMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Private setter sharing the getter's name; it only stores the flag and does not touch the
     * icon or adapter.
     */
    private void isInDeleteMultipleMode(boolean b) {
        this.mInDeleteMultiple = b;
    }

    /**
     * Jumps without animation, used when indices shift after inserting a page on the left.
     */
    public void navigateToPosition(int pos) {
        viewPager.setCurrentItem(pos, false);
    }

    /**
     * Steps exactly one calendar month; Joda clamps the day, so day 31 stepping into a 30-day
     * month becomes day 30.
     */
    public LocalDate getNextDate(Direction direction, LocalDate day) {
        LocalDate result;
        switch (direction) {
            case RIGHT:
                result = day.plusMonths(1);
                break;
            case LEFT:
                result = day.minusMonths(1);
                break;
            default:
                throw new IllegalArgumentException("direction not recognized");
        }
        return result;
    }

    @Override
    public void onBeforeEnterBackground() {
        isInEditMode(false);
        super.onBeforeEnterBackground();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_pager_project, container, false);
    }

    protected abstract AccessPermissions getAccessPermissions();

    /**
     * Only the holders are dropped; the stored page list stays, so init finds it non-empty and
     * navigates to the last position instead of creating a new first page.
     */
    protected void recreateAdapter() {
        EndlessPagerAdapter pagerAdapter = getAdapter();
        pagerAdapter.reset();
        pagerAdapter.init();
        initPager();
        loadInitialData();
    }

    /**
     * Reads the date of the page at the requested edge and asks the subclass for an empty page one
     * month beyond it; with three pages, RIGHT reads index 2 and LEFT reads index 0.
     */
    protected void addAdapterItem(Direction direction) {
        final EndlessPagerAdapter adapter = getAdapter();
        List<DynamicPagerViewHolder> pagerViews = adapter.getViewHolders();
        if (pagerViews.size() == 0) {
            throw new IllegalStateException("adapter should not be empty at this point");
        }
        final int pos = pagerViews.size();

        final int targetBorderIndex = getEdgeItemPosition(direction, pos); //borderIndex (position in adapter)

        DynamicPagerViewHolder pvh = pagerViews.get(targetBorderIndex); //The border element
        Pageable aSharedGroup = pvh.getItem();

        LocalDate gettedDateAtTheBorder = aSharedGroup.getDate();
        LocalDate targetDate = getNextDate(direction, gettedDateAtTheBorder);

        adapter.addEmptyItem(targetDate, direction);
    }

    /**
     * The adapter flips its own edit flag rather than reading mInDeleteMultiple, so the two stay
     * in step by always being flipped together.
     */
    protected void onDeleteMultipleToggle() {
        if (isInDeleteMultipleMode()) {
            mIconState = MaterialMenuDrawable.IconState.CHECK;
        } else {
            mIconState = MaterialMenuDrawable.IconState.BURGER;
        }
        mDrawable.animateIconState(mIconState);
        EndlessPagerAdapter adapter = getAdapter();
        adapter.toogleEditMode();
    }

    /**
     * Selecting the next page triggers onPageSelected, which adds a margin page if the new page is
     * at the right edge.
     */
    private void navigateRight() {
        int pos = viewPager.getCurrentItem();
        pos++;
        viewPager.setCurrentItem(pos);
    }

    /**
     * Wires the date label to the date picker, the pager to the shared page-change handler, and
     * both arrows to one click handler that tells them apart by id.
     */
    protected void initUI(View view) {
        txtDate = (TextView) view.findViewById(R.id.tvDate);

        txtDate.setOnClickListener(new OnDateClickListener());

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        PageChangeHandler pcl = getPageChangeHandler();
        viewPager.setOnPageChangeListener(pcl);

        ButtonClickHandler arrowClickHandler = getButtonClickHandler();

        ImageView ivArrowLeft = (ImageView) view.findViewById(R.id.ivArrowLeft);
        ImageView ivArrowRight = (ImageView) view.findViewById(R.id.ivArrowRight);

        ivArrowLeft.setOnClickListener(arrowClickHandler);
        ivArrowRight.setOnClickListener(arrowClickHandler);
    }

    /**
     * Lazily fetches the single handler so the pager and init use the same object.
     */
    protected PageChangeHandler getPageChangeHandler() {
        if (mPageChangeHandler == null) {
            mPageChangeHandler = getPageChangeListener();
        }
        return mPageChangeHandler;
    }

    protected void refreshPagerPage() {
        int pos = viewPager.getCurrentItem();
        refreshPagerPage(pos);
    }

    /**
     * pos is the page count, so RIGHT gives the last index (pos 5 gives 4) and LEFT always gives
     * 0.
     */
    protected int getEdgeItemPosition(Direction direction, int pos) {
        int borderIndex;

        switch (direction) {
            case RIGHT:
                borderIndex = pos - 1;
                break;
            case LEFT:
                borderIndex = 0;
                break;
            default:
                throw new IllegalArgumentException("direction not recognized");
        }
        return borderIndex;
    }

    /**
     * Edges are judged from the pager's current item, while position is used only for the left
     * offset; a lone page gets neighbours on both sides.
     */
    protected void setupMarginPages(int position) {
        boolean insertLeft = false;
        boolean insertRight = false;

        boolean isLast = isLastItem();
        boolean isFirst = isFirstItem();

        if (isFirst && isLast) {
            insertLeft = true;
            insertRight = true;
        } else if (isFirst) {
            insertLeft = true;
        } else if (isLast) {
            insertRight = true;
        }

        // The right page is added first so its index is unaffected; inserting on the left then
        // shifts every page by one, so the pager moves to position + 1 to keep the same page
        // visible, e.g. a lone page A at 0 becomes Z, A, B with A at 1.
        if (insertRight) {
            addAdapterItem(Direction.RIGHT);
        }

        if (insertLeft) {
            addAdapterItem(Direction.LEFT);
            int realPos = position + 1;
            navigateToPosition(realPos);
        }
    }

    /**
     * Side of the pager where a page is added or read from.
     */
    public enum Direction {
        RIGHT, LEFT
    }

    protected ButtonClickHandler getButtonClickHandler() {
        if (mButtonClickHandler == null) {
            mButtonClickHandler = new ButtonClickHandler();
        }
        return mButtonClickHandler;
    }

    /**
     * Holders mirror the Pageable list stored under this adapter's class simple name; addView
     * writes to both so their indices stay aligned.
     */
    public abstract class EndlessPagerAdapter extends DynamicPagerAdapter {

        /**
         * Built lazily from the stored list by getViewHolders and dropped by reset.
         */
        private List<DynamicPagerViewHolder> _viewHolders;

        protected abstract String getNothingToShowText();

        protected abstract void onPagerListItemClicked(Object item);

        /**
         * Used by showForDate to pick an existing page for a picked date.
         */
        protected abstract boolean isDateMatchesPage(int day, int month, int year, Pageable sharedGroup);

        /**
         * Step functions used by populateAdapterWithEmptyAssignGroup; plus must move the date
         * later and minus earlier, or its loop never ends.
         */
        protected abstract LocalDate getPlusTime(LocalDate dateTime);
        protected abstract LocalDate getMinusTime(LocalDate dateTime);

        protected abstract LocalDate getDateExtracted(DynamicPagerViewHolder pvh);

        protected abstract void startRequestRemoveItem(Pageable pagerable, Object item);

        protected abstract Pageable createPageable();

        protected EndlessPagerAdapter() {
        }

        /**
         * With no stored pages, a first page is created and appended, its load is started, and
         * onPageSelected(0) is called directly so the label and margin pages are set up without
         * waiting for a pager callback.
         */
        public final void init() {
            if (isEmpty(getClass().getSimpleName())) {
                Pageable pageable = createPageable();
                addToAdapterList(Direction.RIGHT, pageable);
                startRequestUpdatePage(pageable);
                getPageChangeHandler().onPageSelected(0);
            } else {
                int pos = getLastPosition();
                navigateToPosition(pos);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            redrawCurrentView();
            super.notifyDataSetChanged();
        }

        public void redrawView(int position) {
            List<DynamicPagerViewHolder> vh = getViewHolders();
            DynamicPagerViewHolder pvh = vh.get(position);
            pvh.redrawView();
        }

        protected Pageable getItem(int position) {
            List<DynamicPagerViewHolder> vh = getViewHolders();
            DynamicPagerViewHolder pvh = vh.get(position);
            return pvh.getItem();
        }


        /**
         * Linear search; the first matching page is selected and given margins, and only when none
         * matches are empty pages added up to the date.
         */
        public final void showForDate(int day, int monthOfYear, int year) {
            for (int i = 0; i < getCount(); i++) {
                Pageable ag = getItem(i);
                if (ag != null && isDateMatchesPage(day, monthOfYear, year, ag)) {
                    viewPager.setCurrentItem(i);
                    setupMarginPages(i);
                    return;
                }
            }
            populateAdapterWithEmptyAssignGroup(day, monthOfYear, year);
        }

        /**
         * In this class it only counts the request; the matching decrement comes from
         * onCostGroupFetched, onError or onCancelled.
         */
        public void startRequestUpdatePage(Pageable item) {
            addProgressRequester();
        }

        public void startRequestUpdatePage() {
            startRequestUpdatePage(mCurrentPage);
        }

        /**
         * The next getViewHolders call rebuilds the holders from the stored page list.
         */
        public void reset() {
            _viewHolders = null;
        }

        @Override
        public void addView(Pageable pageable, int position) {
            List<DynamicPagerViewHolder> vh = getViewHolders();
            final String groupId = getClass().getSimpleName();
            addPage(groupId, pageable, position);
            vh.add(position, new EndlessPagerViewHolder(pageable));
        }

        /**
         * Splits the date into day, month and year for the overload that builds a LocalDate.
         */
        public void populateAdapterWithEmptyAssignGroup(DateTime dt) {
            int targetDay = dt.getDayOfMonth();
            int targetMonthOfYear = dt.getMonthOfYear();
            int targetYear = dt.getYear();
            populateAdapterWithEmptyAssignGroup(targetDay, targetMonthOfYear, targetYear);
        }

        /**
         * Redraws only the visible page; other pages pick up the new mode when they are next
         * redrawn.
         */
        public void toogleEditMode() {
            isInEditMode(!isInEditMode());
            redrawCurrentView();
        }

        @Override
        public List<DynamicPagerViewHolder> getViewHolders() {
            if (_viewHolders == null) {
                _viewHolders = new ArrayList<>();
                createViewHolders();
            }
            return _viewHolders;
        }

        /**
         * Needs at least one page. If the last page is before the target it goes right; otherwise,
         * if the first page is not after the target, the date is already covered and nothing
         * changes; else it goes left. For monthly pages covering months 1 to 3 and a target in
         * month 5, pages for months 4 and 5 are added and the new last page is selected.
         */
        protected void populateAdapterWithEmptyAssignGroup(int targetDay, int targetMonthOfYear, int targetYear) {
            LocalDate targetDate = new LocalDate(targetYear, targetMonthOfYear, targetDay);

            List<DynamicPagerViewHolder> vh = getViewHolders();
            DynamicPagerViewHolder pvh = vh.get(getCount() - 1);
            LocalDate dayAtTheEdge = getDateExtracted(pvh);

            boolean goRight = dayAtTheEdge.isBefore(targetDate);
            if (!goRight) {
                DynamicPagerViewHolder firstPVH = vh.get(0);
                dayAtTheEdge = getDateExtracted(firstPVH);
                if (!dayAtTheEdge.isAfter(targetDate)) {
                    return;
                }
            }

            // add empty pages towards the target date until it is reached
            int position = 0;
            while (true) {

                if (goRight) {
                    dayAtTheEdge = getPlusTime(dayAtTheEdge);
                } else {
                    dayAtTheEdge = getMinusTime(dayAtTheEdge);
                }

                addEmptyItem(dayAtTheEdge, goRight ? Direction.RIGHT : Direction.LEFT);


                // Stops once the edge date reaches or passes the target, so a target falling
                // between steps ends at the first page beyond it.
                if (goRight ? !dayAtTheEdge.isBefore(targetDate) : !dayAtTheEdge.isAfter(targetDate)) {
                    notifyDataSetChanged();
                    // Going left, the newest page sits at index 0, so position stays 0.
                    if (goRight) {
                        position = getCount();
                    }
                    viewPager.setCurrentItem(position);
                    setupMarginPages(position);
                    return;
                }
            }
        }

        public abstract void addEmptyItem(LocalDate dat, Direction direction);

        /**
         * Wraps each stored page, in stored order, in a new holder.
         */
        protected void createViewHolders() {
            List<Pageable> goups = getListById(getClass().getSimpleName());
            for (Pageable item : goups) {
                addViewHolder(new EndlessPagerViewHolder(item));
            }
        }

        /**
         * Writes to the field directly, so it must only run after getViewHolders has created the
         * list.
         */
        protected void addViewHolder(DynamicPagerViewHolder item) {
            _viewHolders.add(item);
        }

        /**
         * Matches by identity, not equals, and redraws only the first holder wrapping that exact
         * object.
         */
        public void updatePage(Pageable cg) {
            List<DynamicPagerViewHolder> vh = getViewHolders();
            for (DynamicPagerViewHolder dpvh : vh) {
                Pageable itm = dpvh.getItem();
                if (itm == cg) {
                    dpvh.redrawView();
                    break;
                }
            }
        }

        /**
         * Redraws the first page whose item list contains the entry by equals; later pages holding
         * the same entry are not redrawn.
         */
        public void updatePageWithItem(Listable time) {
            List<DynamicPagerViewHolder> vh = getViewHolders();
            for (DynamicPagerViewHolder dpvh : vh) {
                Pageable itm = dpvh.getItem();
                List<Listable> list = itm.getItems();
                boolean contains = list.contains(time);
                if (contains) {
                    dpvh.redrawView();
                    break;
                }
            }
        }

        /**
         * Removes the entry from the first page that holds it; the holder wraps the same Pageable
         * that is stored in the page map, so the stored data changes too.
         */
        public void removeItem(Listable time) {
            List<DynamicPagerViewHolder> vh = getViewHolders();
            for (DynamicPagerViewHolder dpvh : vh) {
                Pageable itm = dpvh.getItem();
                List<Listable> list = itm.getItems();
                boolean isRemoved = list.remove(time);
                if (isRemoved) {
                    dpvh.redrawView();
                    break;
                }
            }
        }

        /**
         * Adds to the page equal to mCurrentPage without redrawing; the caller decides when to
         * refresh the view.
         */
        public void addItemUnique(Listable etc) {
            List<DynamicPagerViewHolder> vh = getViewHolders();
            for (DynamicPagerViewHolder dpvh : vh) {
                Pageable itm = dpvh.getItem();
                if (itm.equals(mCurrentPage)) {
                    itm.addItemUnique(etc);
                    break;
                }
            }
        }

        /**
         * LEFT inserts at index 0, shifting existing pages right; the pager is notified after
         * either insertion.
         */
        protected void addToAdapterList(Direction direction, Pageable costGroup) {
            switch (direction) {
                case RIGHT:
                    addView(costGroup);
                    break;
                case LEFT:
                    addView(costGroup, 0);
                    break;
                default:
                    throw new IllegalArgumentException("direction unknown");
            }
            notifyDataSetChanged();
        }

        /**
         * Reads the field rather than getViewHolders so that redrawing never builds holders, and
         * does nothing while no page exists.
         */
        public void redrawCurrentView() {
            if (_viewHolders != null && _viewHolders.size() != 0) {
                int current = viewPager.getCurrentItem();
                _viewHolders.get(current).redrawView();
            }
        }

        /**
         * Owns one inflated page view and rebuilds its list adapter on every redraw from the
         * wrapped page.
         */
        protected final class EndlessPagerViewHolder extends DynamicPagerViewHolder {

            private View _view;

            private Pageable _pagerable;

            @Override
            public Pageable getItem() {
                return _pagerable;
            }

            public EndlessPagerViewHolder(Pageable cg) {
                this._pagerable = cg;
            }

            @Override
            public void redrawView() {
                // A fresh list adapter is set on every redraw, so rows always reflect the page's
                // current items and edit mode.
                View v = getPagerView();
                PullToRefreshListView ptrView = (PullToRefreshListView) v.findViewById(R.id.ptrListView);
                TextView tvMessage = (TextView) v.findViewById(R.id.tvMessage);
                Pageable page = getItem();
                final ProductPagerListAdapter pla = new ProductPagerListAdapter(page);
                ptrView.setAdapter(pla);
                boolean nts = page.isNothingToShow();
                tvMessage.setVisibility(nts ? View.VISIBLE : View.GONE);
                // Row clicks are wired only when there is something to show.
                if (nts) {
                    setupBackgroundNotificationText(tvMessage, page);
                } else {
                    ptrView.setOnItemClickListener(new OnRowClickListener());
                }
                ptrView.setOnRefreshListener(new OnPullToRefreshActionListener(page));
                // The pull-to-refresh indicator is ended only after the page stops pending, so it
                // keeps spinning while its load is still outstanding.
                if (!page.isPending()) {
                    ptrView.onRefreshComplete();
                }
            }

            @SuppressLint("InflateParams")
            @Override
            public View getPagerView() {
                // The view is assigned before redrawView, whose own call to getPagerView then
                // returns it instead of inflating again; the pager is passed only for layout
                // parameters.
                if (_view == null) {
                    _view = LayoutInflater.from(getActivity()).inflate(R.layout.f_ptr_no_swipe_simple, viewPager, false);
                    _view.setBackgroundColor(getResources().getColor(R.color.white));
                    redrawView();
                }
                return _view;
            }

            /**
             * A pending page shows the pending text; otherwise the subclass supplies the
             * empty-page message.
             */
            protected void setupBackgroundNotificationText(TextView tvMessage, Pageable costGroup) {
                String txt;
                if (costGroup.isPending()) {
                    txt = getString(R.string.pending);
                } else {
                    txt = getNothingToShowText();
                }
                tvMessage.setText(txt);
            }

            /**
             * Bound to one page so that pulling reloads that page even if the current page has
             * changed since.
             */
            private class OnPullToRefreshActionListener implements PullToRefreshBase.OnRefreshListener<ListView> {

                private Pageable _pagerable;

                public OnPullToRefreshActionListener(Pageable costGroup) {
                    this._pagerable = costGroup;
                }

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    startRequestUpdatePage(_pagerable);
                }
            }

            /**
             * Reads the page's item list on every call, so counts and rows follow changes made to
             * the page.
             */
            private class ProductPagerListAdapter extends BaseAdapter {
                private Pageable _items;

                public ProductPagerListAdapter(Pageable ag) {
                    this._items = ag;
                }

                @Override
                public int getCount() {
                    List<Listable> items = _items.getItems();
                    return items.size();
                }

                @Override
                public Listable getItem(int position) {
                    List<Listable> items = _items.getItems();
                    return items.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                /**
                 * A recycled row reuses the holder stored in its tag; only new rows are inflated.
                 */
                @Override
                public View getView(int position, View row, ViewGroup parent) {
                    final EditListViewHolder viewHolder;
                    if (row == null) {
                        row = LayoutInflater.from(getActivity()).inflate(R.layout.row_pager_list_delete, parent, false);
                        viewHolder = new EditListViewHolder(row);
                    } else {
                        viewHolder = (EditListViewHolder) row.getTag();
                    }
                    Listable item = getItem(position);
                    setupRow(item, viewHolder);
                    return row;
                }

                /**
                 * The delete icon and its listener exist only in edit mode; outside it the icon is
                 * hidden and keeps any earlier listener.
                 */
                public void setupRow(Listable item, EditListViewHolder viewHolder) {
                    viewHolder.txtLeftTitle.setText(item.getSwipeLeftTitle(getActivity(), ""));
                    viewHolder.txtRightTitle.setText(item.getSwipeRightTitle(getActivity(), ""));

                    viewHolder.txtLeftSubtitle.setText(item.getSwipeLeftSubtitle(getActivity(), ""));
                    viewHolder.txtRightSubtitle.setText(item.getSwipeRightSubtitle(getActivity(), ""));

                    boolean inEditMode = isInEditMode();
                    int visibility = inEditMode ? View.VISIBLE : View.GONE;
                    viewHolder.icDelete.setVisibility(visibility);
                    if (inEditMode) {
                        OnDeleteButtonClickListener dbc = new OnDeleteButtonClickListener(item);
                        viewHolder.icDelete.setOnClickListener(dbc);
                    }
                }

                private class OnDeleteButtonClickListener implements View.OnClickListener {
                    private Listable _item;

                    public OnDeleteButtonClickListener(Listable item) {
                        this._item = item;
                    }

                    /**
                     * Deletion happens only after confirmation; if the dialog cannot be created
                     * the exception is reported to Analytics and nothing is removed.
                     */
                    @Override
                    public void onClick(View v) {
                        View.OnClickListener callback = new OnRemoveAssignConfirmListener();
                        String txt = getString(R.string.are_you_sure_you_want_to_delete);
                        try {
                            DialogHandler.showYesNoDialog(SIDialogMaker.cretate().getDialog(getActivity()), getActivity(), txt, callback);
                        } catch (DialogMaker.DialogMakerException e) {
                            Analytics.reportException(e);
                        }
                    }

                    private class OnRemoveAssignConfirmListener implements View.OnClickListener {
                        @Override
                        public void onClick(View v) {
                            // Hands both the enclosing page and the captured row item to the
                            // subclass, which performs the removal request.
                            startRequestRemoveItem(EndlessPagerViewHolder.this.getItem(), _item);
                        }
                    }
                }
            }

            private class OnRowClickListener implements AdapterView.OnItemClickListener {
                public OnRowClickListener() {
                }

                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    if (!UIHandler.isDoubleClick()) {
                        final int realPosition = position - 1;
                        Pageable pagerable = getItem();
                        Object listItem = pagerable.getItem(realPosition);
                        onPagerListItemClicked(listItem);
                    }
                }
            }
        }
    }

    /**
     * Reorders the picker's year, month, day callback into the day-first order of onDatePicked.
     */
    public class OnDateSetHandler implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            EndlessPagerFragment.this.onDatePicked(dayOfMonth, monthOfYear, year);
        }
    }

    /**
     * Each click hands a new date-set handler to the subclass, which shows the picker.
     */
    protected class OnDateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setupDatePicker(new OnDateSetHandler());
        }
    }

    /**
     * Lazily creates the single handler that getPageChangeHandler caches.
     */
    private PageChangeHandler getPageChangeListener() {
        if (mPageChangeListener == null) {
            mPageChangeListener = new PageChangeHandler();
        }
        return mPageChangeListener;
    }

    protected abstract boolean hasFeature();

    protected abstract boolean hasAddPermission();

    protected abstract boolean hasManagePermission();

    protected abstract boolean hasEditPermission();

    /**
     * Only page selection is handled; scroll progress and state changes are ignored.
     */
    private class PageChangeHandler implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Margin pages come last because inserting on the left shifts indices, which would
            // break the label and page lookups if they ran afterwards.
            Log.v(TAG, "onPageSelected(position=" + position + ")");
            refreshDateLabel(position);
            refreshPagerPage(position);
            setupMarginPages(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Remembers the selected page, redraws it, and starts a load only when the page is still
     * pending, so already loaded pages are not requested again.
     */
    protected void refreshPagerPage(int position) {
        EndlessPagerAdapter adapter = getAdapter();
        mCurrentPage = adapter.getItem(position);
        adapter.redrawView(position);
        if (mCurrentPage.isPending()) {
            adapter.startRequestUpdatePage(mCurrentPage);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(Pageable.class.getSimpleName(), mViewsHolders);
        outState.putInt("last_pos", mLastPos);
        outState.putBoolean(KEY_DELETE_MULTIPLE, mInDeleteMultiple);
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mViewsHolders = (HashMap<String, List<Pageable>>) savedInstanceState.getSerializable(Pageable.class.getSimpleName());
            mLastPos = savedInstanceState.getInt("last_pos");
            mInDeleteMultiple = savedInstanceState.getBoolean(KEY_DELETE_MULTIPLE);
        } else {
            mViewsHolders = new HashMap<>();
            mLastPos = 1;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onHomeActionClicked() {
        boolean handled;
        if (isInEditMode()) {
            isInDeleteMultipleMode(!isInDeleteMultipleMode());
            onDeleteMultipleToggle();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    protected abstract void refreshDateLabel(int day, int monthOfYear, int year);

    /**
     * Does nothing when the adapter has no pages; otherwise takes day, month and year from the
     * page at the position.
     */
    protected void refreshDateLabel(int position) {
        EndlessPagerAdapter adapter = getAdapter();
        if (adapter.getCount() > 0) {
            Pageable page = adapter.getItem(position);
            int month = page.getMonth();
            int year = page.getYear();
            int day = page.getDay();
            Log.v(TAG, "refresh date " + day + "." + month + "." + year);
            refreshDateLabel(day, month, year);
        }
    }

    /**
     * Selecting the previous page triggers onPageSelected, which adds a margin page if the new
     * page is at the left edge.
     */
    private void navigateLeft() {
        int pos = viewPager.getCurrentItem();
        pos--;
        viewPager.setCurrentItem(pos);
    }

    protected class ButtonClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int butId = v.getId();
            onButtonClicked(butId);
        }
    }

    /**
     * Both arrows share one handler, so the view id decides the direction; any other id is only
     * logged.
     */
    protected void onButtonClicked(int butId) {
        if (butId == R.id.ivArrowLeft) {
            navigateLeft();
        } else if (butId == R.id.ivArrowRight) {
            navigateRight();
        } else {
            Log.w(TAG, "click sender not recognized");
        }
    }

}
