/*
 * Lets the user pick catalogs of one merchandise type and turn each picked catalog into a position
 * on a document. On create the fragment reads the document and type from its arguments or saved
 * state, then asks a CatalogService for the catalog list and shows a pending message. When
 * onCatalogsListFetched stores the list and runs an empty filter, the adapter's filter draws its
 * rows from getAllWithType, so only catalogs of mCatalogType are listed. Row taps toggle catalogs
 * in mSelectedCatalogs, which the row binder reads to draw checkboxes. The add action appends one
 * Position per selected catalog to the document, posts EventShouldAddPositions on the bus and pops
 * the back stack.
 */
package ch.ls.si.view.document.edit.position;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.FilterableAdapter;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.FilterableListFragment;
import ch.ls.core.model.helpers.Filterable;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.BoldStringBuilder;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.SearchHandler;
import ch.ls.si.controller.events.EventCatalogsFetched;
import ch.ls.si.model.Catalog;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.Position;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.service.CatalogService;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.TypeNotSetException;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public final class PositionFromCatalogListFragment extends FilterableListFragment implements Filterable, CatalogService.CatalogServicable {


    /**
     * Bundle keys shared by newInstance, onSaveInstanceState and onCreate; a key changed in one
     * place but not the others leaves the restored field null.
     */
    private interface Keys {
        String DOCUMENTS = "DOCUMENTS";
        String CATALOG_TYPES = "CATALOG_TYPES";
        String CATALOGS = "CATALOGS";
        String CATALOGS_SELECTED = "CATALOGS_SELECTED";
    }

    private final static String TAG = PositionFromCatalogListFragment.class.getSimpleName();
    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    @Override
    public ComponentName getComponentName() {
        return this.getActivity().getComponentName();
    }

    /**
     * Document that receives the new positions; the add action changes its positions list in
     * place.
     */
    private SIDocument mSIDocument;
    /**
     * Merchandise type that limits which catalogs are listed and is also set on every position
     * created from them.
     */
    private Merchandise.Type mCatalogType;
    /**
     * Full fetched catalog list; filtering reads from it and never shrinks it, so a wider query
     * can show entries again.
     */
    private ArrayList<Catalog> mCatalogs;
    private CatalogSelectAdapter mAdapter;
    /**
     * Catalogs the user toggled on; contains and remove rely on Catalog equality, which decides
     * both duplicates and deselection.
     */
    private ArrayList<Catalog> mSelectedCatalogs;
    private CatalogService mCatalogService;
    /**
     * Mirrors the last showProgress call so refreshNoItemsMessage can keep the pending text while
     * the fetch runs.
     */
    private boolean mProgress;

    public PositionFromCatalogListFragment() {
        super();
    }

    public static PositionFromCatalogListFragment newInstance(SIDocument sidocument, Merchandise.Type catalogType){
        // Both arguments are required; a null in either throws before any fragment is built.
        if (sidocument == null || catalogType == null) {
            throw (new IllegalArgumentException("must pass bundle"));
        }
        Bundle args = new Bundle();
        args.putSerializable(Keys.DOCUMENTS, sidocument);
        args.putSerializable(Keys.CATALOG_TYPES, catalogType);
        PositionFromCatalogListFragment fragment = new PositionFromCatalogListFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stays visible until the catalog list arrives, because refreshNoItemsMessage keeps it
        // while mProgress is true.
        tvMessage.setText(R.string.pending);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(Keys.DOCUMENTS, mSIDocument);
        outState.putSerializable(Keys.CATALOG_TYPES, mCatalogType);
        // The fetched catalogs and the selection are saved too, so a restored instance keeps the
        // user's ticks and skips the fetch when catalogs were already loaded.
        outState.putSerializable(Keys.CATALOGS, mCatalogs);
        outState.putSerializable(Keys.CATALOGS_SELECTED, mSelectedCatalogs);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance takes everything from the saved state and fetches again only when no
        // catalogs were saved. A fresh instance reads the arguments and fetches.
        if (savedInstanceState != null) {
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(Keys.DOCUMENTS);
            mCatalogType = (Merchandise.Type) savedInstanceState.getSerializable(Keys.CATALOG_TYPES);
            mCatalogs = (ArrayList<Catalog>) savedInstanceState.getSerializable(Keys.CATALOGS);
            mSelectedCatalogs = (ArrayList<Catalog>) savedInstanceState.getSerializable(Keys.CATALOGS_SELECTED);
            // A saved but empty list counts as not loaded, so a restored instance whose last fetch
            // returned nothing fetches again.
            if (mCatalogs == null || mCatalogs.isEmpty()) {
                showProgress(true);
                getService().startRequestCatalogsList();
            }
        } else {
            mSIDocument = (SIDocument) getArguments().getSerializable(Keys.DOCUMENTS);
            mCatalogType = (Merchandise.Type) getArguments().getSerializable(Keys.CATALOG_TYPES);
            mCatalogs   = new ArrayList<>();
            mSelectedCatalogs = new ArrayList<>();

            showProgress(true);
            CatalogService service = getService();
            service.startRequestCatalogsList();
        }
        // Registers the bus receiver that re-runs the filter when a catalog fetch event arrives.
        addEventReciever(new PositionFromCatalogListFragmentEventReciever());
    }

    @Override
    public void showProgress(boolean progress) {
        // Stored before calling super so refreshNoItemsMessage sees the current loading state.
        this.mProgress = progress;
        super.showProgress(progress);
    }

    @Override
    public void onCatalogDeleted(Catalog catalog) {
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SearchHandler.setupSearchView(this, menu, inflater, R.menu.add_search);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public SearchManager getSearchManager() {
        return (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    }

    @Override
    public boolean filter(String query) {
        // The query goes to the adapter's FromCatalogFilter; an Android Filter publishes its
        // results later, so the true return only says the query was handed over.
        Filter filter = getAdapter().getFilter() ;
        filter.filter(query);
        return true;
    }

    @Override
    public void onMenuCollapsed(MenuItem item) {
        supressProgressBarVisibility();
    }

    private CatalogService getService() {
        // Created on first use and reused; this fragment is the delegate that receives the
        // fetched-list callbacks.
        if (mCatalogService == null) {
            mCatalogService = CatalogService.createForDelegate(this);
        }
        return mCatalogService;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.select_catalogues);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean rv;
        if (id == R.id.action_add) {
            // Positions go straight into the document's own list, one per selected catalog, each
            // typed with mCatalogType; with two catalogs ticked, two positions are appended before
            // the event is posted.
            List<Position> positions = mSIDocument.getPossitions();
            for (Catalog catalog : getSelected()) {
                Position pos = new Position(catalog);
                pos.setType(getPositionType());
                positions.add(pos);
            }
            // Listeners receive the same document object that already holds the new positions,
            // plus the selection list itself.
            getBus().post(new EventShouldAddPositions(this, this.mSIDocument, this.mSelectedCatalogs));
            // Leaves edit mode, rebuilds the menu, then returns to the previous screen.
            isInEditMode(false);
            invalidateOptionsMenu();
            popBackStack();
            rv = true;
        } else {
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }

    private Merchandise.Type getPositionType() {
        return mCatalogType;
    }

    /**
     * Returns the live selection list, so callers that add or remove entries change the selection
     * itself.
     */
    private ArrayList<Catalog> getSelected() {
        ArrayList<Catalog> rv;
        rv = mSelectedCatalogs;
        return rv;
    }

    @Override
    protected CatalogSelectAdapter getAdapter() {
        if (mAdapter == null){
            mAdapter = new CatalogSelectAdapter();
        }
        return mAdapter;
    }

    @Override
    protected void onRowClicked(Object item) {
        // Rows that are not catalogs are ignored; a second tap on a ticked catalog removes it
        // again.
        if (item instanceof Catalog) {
            Catalog cat = (Catalog) item;
            List<Catalog> selected = getSelected();
            if (selected.contains(cat)) {
                selected.remove(cat);
            } else {
                selected.add(cat);
            }
            // Redraw so every row re-reads the selection and shows its checkbox state, then
            // refresh the menu for edit mode.
            getAdapter().notifyDataSetChanged();
            isInEditMode(true);
            invalidateOptionsMenu();
        }
    }


    @Override
    public boolean isInEditMode() {
        return true;
    }

    @Override
    protected void initUI(View view) {
        super.initUI(view);
        // An empty query lists every catalog of the type; before the fetch returns this yields an
        // empty list.
        filter("");
    }

    @Override
    protected void refreshNoItemsMessage(int size) {
        // While loading, an empty result keeps the pending text instead of the superclass's
        // empty-list message.
        if (mProgress) {
            tvMessage.setText(R.string.pending);
        } else {
            super.refreshNoItemsMessage(size);
        }
    }

    /**
     * Builds a new list on each call, keeping entries whose type is the same enum constant as
     * catalogType; entries whose getType throws TypeNotSetException are skipped, and a null
     * mCatalogs gives an empty list. For catalogs typed A, B and unset, a query for A returns one
     * entry.
     */
    public List<Merchandise> getAllWithType(Merchandise.Type catalogType) {
        List<Merchandise> rv = new ArrayList<>();
        if (mCatalogs == null) {
            rv = new ArrayList<>();

        } else {
            for (Merchandise catalog : mCatalogs) {
                try {
                    Merchandise.Type type = catalog.getType();
                    if (type == catalogType) {
                        rv.add(catalog);
                    }
                } catch (TypeNotSetException tnse) {
                    // do nothing
                }
            }
        }
        return rv;
    }

    @Override
    public void onFullCatalogFetched(Catalog catalog) {
        // do nothing
    }

    @Override
    public void onCatalogsListFetched(ArrayList<Catalog> items) {
        // Replaces the whole list and clears progress before filtering, so an empty result shows
        // the normal empty message rather than the pending one.
        mCatalogs = items;
        showProgress(false);
        filter("");
    }

    @Override
    public void onDefaultCatalogFetched(@NonNull Catalog catalog) {

    }

    @Override
    public void onCatalogCreated(Catalog catalog) {

    }

    @Override
    public void onCatalogUpdated(Catalog catalog) {

    }

    @Override
    public void onNextBatchFetched(ResponseList<Catalog> response) {
    }

    @Override
    public void onNewListFetched(ResponseList<Catalog> response) {
    }

    /**
     * Rows come from the filtered catalogs; checkbox state is read from the selection on every
     * bind rather than stored per row.
     */
    private class CatalogSelectAdapter extends FilterableListAdapter {

        private FragmentListItemFilter mFilter;

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            OptionsViewHolder holder;

            // Row views are recycled: a holder is made once per inflated row and kept as its tag.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                v = inflater.inflate(R.layout.row_checkbox, parent, false);
                holder = new OptionsViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (OptionsViewHolder) v.getTag();
            }

            setupRow(position, holder);

            holder.spacer.setBackgroundColor(getResources().getColor(R.color.grey_500));

            return v;
        }

        private void setupRow(int position, OptionsViewHolder holder) {

            // The item is cast to Catalog, so the filter's source must hold only catalogs.
            Catalog cell = (Catalog)getItem(position);

            String label = cell.getFullName();

            // The label is built from the catalog's full name together with the current filter
            // constraint and the bold row style.
            SpannableString text = new BoldStringBuilder(getActivity(), label)
                    .constraint(getConstraint())
                    .boldStyle(R.style.TextRowTitleBold)
                    .build();

            holder.label.setText(text);

            List<Catalog> selected = getSelected();
            if (selected.contains(cell)) {
                holder.iv.setImageResource(R.drawable.ic_checkbox_checked);
            } else {
                holder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
            }
         }

        @Override
        public FilterableAdapter.ListItemFilter getFilter() {
            // One filter instance is created lazily and reused for every query.
            if (mFilter == null) {
                mFilter = new FromCatalogFilter();
            }
            return mFilter;
        }

        @Override
        protected Context getContext() {
            return getActivity();
        }

        private class FromCatalogFilter extends FragmentListItemFilter {

            @Override
            protected List<Searchable> getListItems() {
                // Raw cast that views the catalog list as Searchable items; the source is
                // recomputed by type on each filtering run.
                return (List) getAllWithType(getPositionType());
            }

            @Override
            protected void publishResults(CharSequence aConstraint, FilterResults aResult) {
                super.publishResults(aConstraint, aResult);
                // A null result counts as zero items when choosing the message.
                refreshNoItemsMessage(aResult != null ? aResult.count : 0);
            }

            @Override
            protected void onResultsPublished(boolean isListEmpty,@NonNull List<Searchable> filteredItems) {
                // mCatalogs stays the full source list, so later queries can widen the result again.
            }
        }
    }
    private class PositionFromCatalogListFragmentEventReciever {
        @Subscribe
        public void onEventCatalogsfetched(EventCatalogsFetched event) {
            // The sender is compared with the string "Catalog", the simple class name, so only
            // events sent under that name trigger a re-filter.
            String className = Catalog.class.getSimpleName();
            Object sender = event.sender;
            if (className.equals(sender)) {
                filter("");
            }
        }
    }
    /**
     * Posted after the add action, when the document already holds one position per catalog in the
     * carried list.
     */
    public class EventShouldAddPositions extends EventBase {
        public final SIDocument document;
        public final ArrayList<Catalog> catalogs;

        public EventShouldAddPositions(Object sender, SIDocument aDocument, ArrayList<Catalog> catalogList) {
            super(sender);
            this.document = aDocument;
            this.catalogs = catalogList;
        }
    }
}
