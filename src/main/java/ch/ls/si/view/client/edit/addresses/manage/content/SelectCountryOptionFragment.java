/*
 * Shows a searchable list of countries with the address's current country ticked, and writes the
 * tapped country into the address passed to newInstance. The address and flow id travel in the
 * fragment arguments and, together with the loaded country list, are kept across recreation
 * through the saved state. On a fresh start the list is read from the country service at once; if
 * it is still null when the view is built, a progress indicator is shown and an asynchronous
 * request is started, and onCountriesFetched later stores the list, re-runs the filter and hides
 * the progress. Picking a different country changes the address in place and posts an
 * address-changed event tagged with the flow id, so listeners can match it to their own flow.
 */
package ch.ls.si.view.client.edit.addresses.manage.content;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.FilterableAdapter;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.fragments.FilterableListFragment;
import ch.ls.core.model.Country;
import ch.ls.core.model.helpers.Filterable;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.service.CountryService;
import ch.ls.core.utils.BoldStringBuilder;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.ObjectHandler;
import ch.ls.core.utils.SearchHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.api.SICountryService;
import ch.ls.si.controller.events.EventClientAddressChanged;
import ch.ls.si.model.SIAddress;
import ch.ls.si.model.SICountry;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.util.ArrayList;
import java.util.List;

public final class SelectCountryOptionFragment extends FilterableListFragment implements Filterable, CountryService.CountryServicable {
    private static final String TAG = SelectCountryOptionFragment.class.getSimpleName();
    /**
     * Bundle keys shared by newInstance, onSaveInstanceState and onCreate; the address and flow id
     * are read back under the same keys they were written with, so changing one side alone loses
     * the value.
     */
    private static final String KEY_ADDRESS_ID = "KEY_ADDRESS_ID";
    private static final String KEY_COUNTRY_ID = "KEY_COUNTRY_ID";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private CountriesOptionsAdapter mAdapter;
    /**
     * Null while countries are still being requested; the adapter's filter treats null as an empty
     * list, and initUI uses null to decide whether to show progress and start a request.
     */
    private ArrayList<Country> mCountries;
    private SIAddress mSIAddress;
    /**
     * Copied into every EventClientAddressChanged so that receivers can ignore changes that belong
     * to another flow.
     */
    private int mFlowId;

    // Service
    private CountryService service;
    /**
     * Lazily created by getCountryService and used only by the filter to re-request an empty
     * country list; getService keeps its own separately created instance.
     */
    private SICountryService countryService;

    protected SIAddress getAddress() {
        return mSIAddress;
    }

    @Override
    protected final Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    /**
     * @param address address whose country is selected, must not be null
     * @param flowId  id of the flow the address change is posted for
     * @throws WrongFragmentArgumentsException if no address is passed
     */
    public static SelectCountryOptionFragment newInstance(final SIAddress address, final int flowId) throws WrongFragmentArgumentsException {
        // A missing address would break onCreate and every later getAddress() call, so it is
        // rejected before any bundle is built.
        if (address == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ADDRESS_ID, address);
        bundle.putInt(KEY_FLOW_ID, flowId);

        SelectCountryOptionFragment fragment = new SelectCountryOptionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments before the search view is added, so only this
        // screen's search appears.
        menu.clear();
        Log.d(TAG, "setting up searchview for fragment " + TAG);
        SearchHandler.setupSearchView(this, menu, inflater);
    }

    /**
     * The country list is saved with the address, so after recreation onCreate can skip the
     * service call and initUI can select the row straight away.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_ADDRESS_ID, mSIAddress);
        outState.putSerializable(KEY_COUNTRY_ID, mCountries);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state comes first, because it holds the address as changed by row clicks, while
        // the arguments still hold the address as first passed in.
        if (savedInstanceState != null) {
            mCountries = (ArrayList<Country>) savedInstanceState.getSerializable(KEY_COUNTRY_ID);
            mSIAddress = (SIAddress) savedInstanceState.getSerializable(KEY_ADDRESS_ID);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mSIAddress = (SIAddress) getArguments().getSerializable(KEY_ADDRESS_ID);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
            // A synchronous load; if it yields null, initUI falls back to the asynchronous
            // request.
            mCountries = (getService()).getAllCountries();
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.country);
    }

    @Override
    protected void initUI(View view) {
        super.initUI(view);
        // Runs the filter with the current constraint so that the adapter shows the full or
        // already loaded list before a row is selected.
        getAdapter().getFilter().filter();
        int fromTop = UIHandler.getListViewSelectionDistanceFromTop(getActivity());
        Country country = getAddress().getCountry();
        if (mCountries != null) {
            // The list is searched with equals on Country, so the address's country must be equal
            // to one of the loaded entries for its row to be found.
            int indexOf = mCountries.indexOf(country);
            mListView.setSelectionFromTop(indexOf, fromTop);
        } else {
            showProgress(true);
            // A delegate created here is not stored in either service field; its result comes back
            // through onCountriesFetched on this fragment.
            SICountryService.createForDelegate(this).startTaskRequestCountries();
        }

    }

    @Override
    protected void onRowClicked(Object itemClickedOn) {
        Log.v(TAG, "onRowSelected");
        Country country = (Country) itemClickedOn;
        // Clicking the country that is already set does nothing, so no redundant change event is
        // posted.
        if (!ObjectHandler.areEqual(getAddress().getCountry(), country)) {
            getAddress().setCountry((SICountry) country);
            // Redraws the rows so the tick moves from the old country to the newly chosen one.
            mAdapter.notifyDataSetChanged();
            getBus().post(new EventClientAddressChanged(this, getAddress(), mFlowId));
        }
    }

    @Override
    public boolean filter(String text) {
        Log.d(TAG, "filtering by constraint: " + text);
        final String constraint = text;
        // Filtering is done by the adapter; returning true reports the query text as handled.
        getAdapter().filter(constraint);
        return true;
    }

    public SICountryService getCountryService() {
        if (countryService == null) {
            countryService = SICountryService.createForDelegate(this);
        }
        return countryService;
    }

    @Override
    public void onCountriesFetched(ArrayList<Country> cs) {
        mCountries = cs;
        getAdapter().getFilter().filter();
        showProgress(false);
    }

    /**
     * Lazily creates the service on first use, so onCreate's call to getAllCountries always has an
     * instance.
     */
    public CountryService getService() {
        if (service == null) {
            service = SICountryService.createForDelegate(this);
        }
        return service;
    }

    /**
     * Created once and reused, so the filter and its state survive repeated calls from the base
     * class and from this fragment.
     */
    @Override
    protected CountriesOptionsAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new CountriesOptionsAdapter();
        }
        return mAdapter;
    }

    /**
     * ListAdapter implementation for Countries listView.
     */
    private class CountriesOptionsAdapter extends FilterableListAdapter {
        private FragmentListItemFilter _filter;

        public View getView(int position, View row, ViewGroup root) {
            OptionsViewHolder viewHolder = null;
            // Recycles rows: a new row is inflated and tagged with its view holder only when the
            // list hands in no reusable view.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                row = inflater.inflate(R.layout.row_checkbox, root, false);
                viewHolder = new OptionsViewHolder(row);
                row.setTag(viewHolder);
            } else {
                viewHolder = (OptionsViewHolder) row.getTag();
            }
            Object cell = getItem(position);
            setupRow(cell, viewHolder);
            // The spacer colour is set on every bind, so recycled rows all get the same colour.
            viewHolder.spacer.setBackgroundColor(getResources().getColor(R.color.grey_500));
            return row;
        }

        @Override
        public FilterableAdapter.ListItemFilter getFilter() {
            if (_filter == null) {
                _filter = new FragmentListItemFilter() {

                    @Override
                    protected List<? extends Searchable> getListItems() {
                        List<Country> countries = mCountries;
                        // Countries are still being requested
                        if (countries == null) {
                            // While the request is pending, an empty list lets the filter run
                            // without a null check in the base class.
                            return new ArrayList<Country>();
                        }
                        // An empty but non-null list starts a new request; its result arrives
                        // through onCountriesFetched, which re-runs this filter.
                        if (countries.size() == 0) {
                            getCountryService().startTaskRequestCountries();
                        }
                        return countries;
                    }

                    // Left empty: nothing beyond the base adapter's handling is done when filtered
                    // results are published.
                    @Override
                    protected void onResultsPublished(boolean shouldRefreshMessage, @NonNull List<Searchable> objects) {
                    }
                };
            }
            return _filter;
        }

        private void setupRow(Object item, OptionsViewHolder viewHolder) {
            Country cell = (Country) item;
            // Set text
            String txt = cell.getName();
            // Parts of the name matching the current search constraint are shown in the bold
            // row-title style.
            viewHolder.label.setText(new BoldStringBuilder(getContext(), txt)
                            .constraint(getConstraint())
                            .boldStyle(R.style.TextRowTitleBold)
                            .build()
            );

            // Checkbox image
            if (cell.equals(getAddress().getCountry())) {
                // Only the row whose country equals the address's current country is shown as
                // checked.
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
            } else {
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
            }
        }
    }
}
