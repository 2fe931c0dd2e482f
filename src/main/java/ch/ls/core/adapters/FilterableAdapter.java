/*
 * Keeps a filtered, sorted list of Searchable items behind a list adapter. Subclasses supply the
 * full item list and a ListItemFilter. Calling filter runs performFiltering on the Filter's worker
 * thread, which keeps the items whose matchesConstraint accepts the text. publishResults then
 * replaces mResults, sorts it with each item's compare, notifies the list and calls
 * onResultsPublished. getCount and getItem read only mResults, so the adapter shows nothing until
 * a filter pass has published.
 */
package ch.ls.core.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import ch.ls.core.model.helpers.Searchable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class FilterableAdapter extends BaseAdapter implements Filterable {

    public static final String TAG = FilterableAdapter.class.getSimpleName();

    private List<Searchable> mResults = new ArrayList<>();

    /**
     * Recreates the list if it is null. publishResults also swaps a null result for an empty list,
     * so callers always get a list.
     */
    protected List<? extends Searchable> getResults() {
        if (mResults == null)
            mResults = new ArrayList<>();
        return mResults;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever a filter pass reorders or
        // drops rows.
        return position;
    }

    protected String getConstraint() {
        return getFilter().getConstraint();
    }

    @Override
    public final int getCount() {
        return mResults.size();
    }

    @Override
    public Searchable getItem(int position) {
        return mResults.get(position);
    }

    public void filter(String constraint) {
        getFilter().filter(constraint);
    }

    protected abstract Context getContext();

    private Comparator<Searchable> getComparator() {
        return new Comparator<Searchable>() {
            @Override
            public int compare(Searchable lhs, Searchable rhs) {
                return lhs.compare(rhs);
            }
        };
    }

    @Override
    public abstract ListItemFilter getFilter();

    public abstract class ListItemFilter extends Filter {
        private CharSequence mConstraint = "";
        private boolean _shouldRefreshMessage;
        protected abstract List<? extends Searchable> getListItems();

        /**
         * Returns the text of the last filter pass, or an empty string if none was given.
         */
        public String getConstraint() {
            return mConstraint == null ? "" : mConstraint.toString();
        }

        /**
         * Reruns the last constraint, for example after the source list has changed.
         */
        public void filter() {
            filter(mConstraint);
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            Log.v(TAG, "constraint=" + constraint);

            // Stored before filtering so that filter() and getConstraint repeat it. This runs on
            // the Filter's worker thread, not the main thread.
            mConstraint = constraint;
            List<? extends Searchable> docs = getListItems();
            if (docs == null) {
                docs = new ArrayList<>();
            }

            FilterResults results = new FilterResults();

            // A null or empty constraint passes the source list itself rather than a copy, so
            // publishResults sorts that list in place.
            if (constraint == null || constraint.length() == 0) {
                results.values = docs;
                results.count = docs.size();
            } else {
                List<Searchable> filtered = new ArrayList<>();
                for (Searchable item : docs) {
                    if (item.matchesConstraint(getContext(), constraint)) {
                        filtered.add(item);
                    }
                }

                results.values = filtered;
                results.count = filtered.size();
            }

            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread after performFiltering returns, so mResults is only replaced
            // here, between list redraws.
            mResults = (List<Searchable>) results.values;
            if (mResults == null) {
                Log.e(TAG, "result arraylist is null, probably there was exception in filter. DO you have matchesConstraint() method implemented in adapter item?");
                mResults = new ArrayList<>();
            }
            final Comparator<Searchable> comparator = getComparator();
            Collections.sort(mResults, comparator);
            FilterableAdapter.this.notifyDataSetChanged();
            onResultsPublished(_shouldRefreshMessage, mResults);
            // The flag is reset after every publish, so shouldRefreshMessage(true) applies to the
            // next published result only.
            _shouldRefreshMessage = false;


        }

        public void shouldRefreshMessage(final boolean shouldRefresh) {
            _shouldRefreshMessage = shouldRefresh;
        }

        protected abstract void onResultsPublished(boolean shouldRefreshMessage, @NonNull List<Searchable> results);
    }
}
