/*
 * Shows a searchable list of currencies from CurrencyService and lets the user set the currency of
 * a document being edited. The document and a flow id arrive through newInstance's arguments and
 * survive recreation through saved state. getAdapter creates the adapter on first use and runs an
 * empty filter at once. Every filter pass ends by posting navigateToSelectedItem on the list view,
 * which scrolls the document's currency into view among the shown results. Selecting a different
 * currency stores it on the document, redraws the rows and posts EventDocumentCurrencySelected on
 * SimpleBus.
 */
package ch.ls.si.view.document.edit.content;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.FilterableAdapter;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.OptionsFragment;
import ch.ls.core.model.Currency;
import ch.ls.core.model.helpers.Filterable;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.model.service.CurrencyService;
import ch.ls.core.utils.SearchHandler;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.util.ArrayList;
import java.util.List;

public final class EditDocumentCurrenciesOptionFragment
        extends OptionsFragment
        implements Filterable {

    private static final String TAG = EditDocumentCurrenciesOptionFragment.class.getSimpleName();
    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    /**
     * Set in onCreate, either from saved state or from the arguments.
     */
    @Nullable
    private SIDocument mSIDocument;
    private int mFlowId;
    /**
     * Stays null until getAdapter first runs; navigateToSelectedItem and onRowSelected check for
     * null before touching it.
     */
    @Nullable
    private CurrenciesOptionsAdapter mAdapter;

    protected SIDocument getDocument() {
        return mSIDocument;
    }

    public EditDocumentCurrenciesOptionFragment() {
    }

    /**
     * A null document or a flow id of 0 throws before any Bundle is built; onCreate relies on
     * these arguments being present.
     */
    public static EditDocumentCurrenciesOptionFragment newInstance(
            SIDocument document,
            int flowId)
            throws FlowIdNotSetException, WrongFragmentArgumentsException {
        if (document == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (flowId == 0) {
            throw new FlowIdNotSetException("must pass bundle");
        }
        Bundle b = new Bundle();
        b.putSerializable(KEY_DOCUMENT, document);
        b.putInt(KEY_FLOW_ID, flowId);
        EditDocumentCurrenciesOptionFragment fragment =
                new EditDocumentCurrenciesOptionFragment();
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds a search view to the menu and ties it to this fragment, which implements
        // Filterable.
        SearchHandler.setupSearchView(this, menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the live document so that a currency already chosen survives recreation.
        outState.putSerializable(KEY_DOCUMENT, mSIDocument);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, which still hold the document as it was
        // when the fragment was created.
        if (savedInstanceState != null) {
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        }
        else {
            mSIDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.currency);
    }

    @Override
    protected void initUI(View view) {
        super.initUI(view);

        // This first scroll takes the position from the full CurrencyService list, not from the
        // adapter's filtered rows.
        final int fromTop = UIHandler.getListViewSelectionDistanceFromTop(getActivity());
        Currency currency = getDocument().getCurency();
        List<Currency> currencyList = CurrencyService.getAll();
        // List.indexOf matches with equals and gives -1 when the document's currency is not in the
        // list.
        int indexOf = currencyList.indexOf(currency);
        listView.setSelectionFromTop(indexOf, fromTop);
    }

    public int getFlowId() {
        return mFlowId;
    }

    @Override
    public boolean filter(String constraint) {
        // android.widget.Filter runs asynchronously. Because of that, the scroll to the selection
        // is queued on the list view once the filter results are published.
        Filter filter = getAdapter().getFilter();
        // The listener runs once results are published, so the scroll works on the filtered rows
        // instead of the old ones.
        filter.filter(constraint, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                navigateToSelectedItem();
            }
        });
        // Always reports the filter as handled; the results themselves arrive later.
        return true;
    }

    @NonNull
    @Override
    protected CurrenciesOptionsAdapter getAdapter() {
        if (mAdapter == null) {
            // mAdapter must be assigned before filter("") runs, because filter calls getAdapter
            // again; that nested call then returns this instance instead of creating another one.
            mAdapter = new CurrenciesOptionsAdapter();
            // An empty constraint fills the adapter with the whole currency list.
            filter("");

            // Posts one scroll straight away, in addition to the one the filter listener posts
            // once results arrive.
            navigateToSelectedItem();
        }
        return mAdapter;
    }

    /**
     * Posting to the list view defers the scroll until the view has handled work already queued,
     * such as a pending layout.
     */
    private void navigateToSelectedItem() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    Currency currency = getDocument().getCurency();
                    // Finds the position in the adapter's currently shown (filtered) results.
                    int indexOf = mAdapter.getIndexOf(currency);
                    // Scrolls only for positions above zero, so neither the first row nor a
                    // currency missing from the current results (-1) moves the list.
                    if (indexOf > 0) {
                        listView.setSelectionFromTop(
                                indexOf,
                                UIHandler.getListViewSelectionDistanceFromTop(getActivity()));
                    }
                }
            }
        });
    }

    @Override
    protected void onRowSelected(int position) {
        Log.v(TAG, "onRowSelected");
        Currency currency = (Currency) listView.getItemAtPosition(position);

        // Re-selecting the current currency is ignored, and nothing happens before the adapter
        // exists.
        if (mAdapter != null && !getDocument().getCurency().equals(currency)) {
            // Writes the field directly; the document object is the one the event below carries.
            getDocument().currency = currency;
            mAdapter.notifyDataSetChanged();

            // The event reads the flow id and the document from this fragment when it is
            // constructed.
            SimpleBus.getBus().post(new EventDocumentCurrencySelected());
        }
    }


    /**
     * Inner class, so its constructor can read the enclosing fragment's state; the fragment is
     * passed to EventBase as the sender.
     */
    public class EventDocumentCurrencySelected extends EventBase {

        private final int flowId;
        private final SIDocument document;

        public EventDocumentCurrencySelected() {
            super(EditDocumentCurrenciesOptionFragment.this);
            flowId = EditDocumentCurrenciesOptionFragment.this.getFlowId();
            document = EditDocumentCurrenciesOptionFragment.this.getDocument();
        }

        public int getFlowId() {
            return flowId;
        }

        public SIDocument getDocument() {
            return document;
        }
    }




    /**
     * Holds the full currency list loaded once from CurrencyService and builds checkbox rows for
     * whatever items its filter currently exposes.
     */
    private class CurrenciesOptionsAdapter
            extends OptionsFragment.FilterableOptionsAdapter {

        @Nullable
        private CurrencyFilter mFilter;
        @Nullable
        private List<Currency> _currencies;

        private CurrenciesOptionsAdapter() {
            _currencies = CurrencyService.getAll();
        }

        @Override
        public View getView(int position, View row, final ViewGroup root) {
            OptionsViewHolder viewHolder;
            // Inflates a row only when there is none to recycle; a recycled row reuses the view
            // holder stored in its tag.
            if (row == null) {
                row = LayoutInflater
                        .from(getActivity())
                        .inflate(R.layout.row_checkbox, root, false);
                viewHolder = new OptionsViewHolder(row);
                row.setTag(viewHolder);
            } else {
                viewHolder = (OptionsViewHolder) row.getTag();
            }

            setupRow(getItem(position), viewHolder);

            // The spacer colour is set again on every bind, including recycled rows.
            viewHolder.spacer.setBackgroundColor(getResources().getColor(R.color.grey_500));

            return row;
        }

        @Override
        protected Context getContext() {
            return getActivity();
        }

        /**
         * A null item leaves the row showing whatever it held before.
         */
        protected void setupRow(@Nullable Searchable item, OptionsViewHolder viewHolder) {
            if (item != null) {
                Currency currency = (Currency) item;
                viewHolder.label.setText(currency.getCode());

                // Uses equals, whereas getIndexOf compares codes ignoring case.
                if (currency.equals(getDocument().getCurency())) {
                    viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
                } else {
                    viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
                }
            }
        }
        @Override
        public FilterableAdapter.ListItemFilter getFilter() {
            // One filter per adapter, created on first request and reused by later searches.
            if (mFilter == null) {
                mFilter = new CurrencyFilter();
            }
            return mFilter;
        }

        /**
         * Searches the adapter's currency list; publishing results needs no extra work here, so
         * the hook is empty.
         */
        public class CurrencyFilter extends FragmentListItemFilter {

            @Override
            @SuppressWarnings("unchecked")
            protected List<Searchable> getListItems() {
                // Generics do not allow List<Currency> to be cast straight to List<Searchable>, so
                // the cast goes through List<?>. A null list gives an empty one, so the filter
                // always has a list to search.
                return _currencies != null ? (List<Searchable>) (List<?>) _currencies : new ArrayList<Searchable>();
            }

            @Override
            protected void onResultsPublished(boolean shouldRefreshMessage, @NonNull List<Searchable> items) {

            }
        }

        /**
         * Walks the rows the adapter currently reports and compares currency codes in lower case,
         * so "chf" matches "CHF". Returns -1 when no row matches.
         */
        public int getIndexOf(Currency currency) {
            for (int i = 0; i < getCount(); i++) {
                Object item = getItem(i);
                if (item instanceof Currency
                        && ((Currency) item).getCode().toLowerCase().equals(currency.getCode().toLowerCase())) {
                    return i;
                }
            }
            return -1;
        }

        private List<Currency> getCurrencies() {
            if (_currencies == null) {
                _currencies = new ArrayList<>();
            }
            return _currencies;
        }

    }


}
