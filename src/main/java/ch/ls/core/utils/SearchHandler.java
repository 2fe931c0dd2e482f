/*
 * Connects an options-menu search action to a Filterable. The menu is inflated, and the SearchView
 * is configured with searchable info taken from the Filterable's SearchManager and component name.
 * Every submitted or typed query is forwarded to filter. When the action collapses, the Filterable
 * is told and then filtered with an empty string so the full list returns.
 */
package ch.ls.core.utils;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ch.dorroria.basecore.R;
import ch.ls.core.model.helpers.Filterable;

public class SearchHandler {
    public static final String TAG = SearchHandler.class.getSimpleName();

    /**
     * Uses the R.menu.search resource.
     */
    public static void setupSearchView(Filterable filterable, Menu menu, MenuInflater inflater) {
        setupSearchView(filterable, menu, inflater, R.menu.search);
    }

    /**
     * The menu resource's action_search item must have a support SearchView as its action view, or
     * the cast fails.
     */
    public static void setupSearchView(Filterable filterable, Menu menu, MenuInflater inflater, int menuId) {
        inflater.inflate(menuId, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search); //TODO: this can be null if the menu with the search does not contain this.

        SearchView sv = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Keeps the search field expanded instead of showing it only as an icon.
        sv.setIconifiedByDefault(false);
        SearchManager searchManager = filterable.getSearchManager();
        // Searchable info is set only when the Filterable provides a SearchManager.
        if (searchManager != null) {
            SearchableInfo info = searchManager.getSearchableInfo(filterable.getComponentName());
            sv.setSearchableInfo(info);
        }
        sv.setOnQueryTextListener(new OnActionBarQueryListener(filterable));

        // The expand listener and action view are attached only when the item was found.
        if (searchItem != null) {
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuExpandListener(filterable));
            MenuItemCompat.setActionView(searchItem, sv);
        }
    }

    /**
     * Both callbacks return the value of filter, which tells the SearchView whether the query was
     * handled.
     */
    private static class OnActionBarQueryListener implements android.support.v7.widget.SearchView.OnQueryTextListener {
        private Filterable _filterable;

        public OnActionBarQueryListener(Filterable filterable) {
            this._filterable = filterable;
        }

        @Override
        public boolean onQueryTextSubmit(String string) {
            Log.d(TAG, "query submitted=" + string);
            return this._filterable.filter(string);
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            Log.d(TAG, "query typed=" + newText);
            return this._filterable.filter(newText);
        }
    }

    private static class MenuExpandListener implements MenuItemCompat.OnActionExpandListener {
        private Filterable _filterable;

        public MenuExpandListener(Filterable filterable) {
            this._filterable = filterable;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // Returning true lets the action view expand.
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            this._filterable.onMenuCollapsed(item);
            this._filterable.filter("");// clear the search filter
            // Returning true lets the action view collapse.
            return true;
        }
    }
}
