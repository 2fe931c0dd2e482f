/*
 * Base activity whose search-query handlers do nothing and return false, so the SearchView keeps
 * its default handling unless a subclass overrides them.
 */
package ch.ls.si.controller;

import android.support.v7.widget.SearchView;

import ch.ls.core.activities.EventHandlerActivity;

public abstract class QuereableActivity extends EventHandlerActivity implements SearchView.OnQueryTextListener
{

    private String TAG = QuereableActivity.class.getSimpleName();

    public boolean onQueryTextChange(String query)
    {
        return false;
    }

    public boolean onQueryTextSubmit(String query)
    {
        return false;
    }
}
