/*
 * Search contract that supplies a ComponentName and SearchManager, applies a query string through
 * filter, and handles menu collapse.
 */
package ch.ls.core.model.helpers;

import android.app.SearchManager;
import android.content.ComponentName;
import android.view.MenuItem;

public interface Filterable {

    ComponentName getComponentName();

    SearchManager getSearchManager();

    boolean filter(String queryString);

    void onMenuCollapsed(MenuItem item);
}
