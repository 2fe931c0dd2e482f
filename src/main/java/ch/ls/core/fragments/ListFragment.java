/*
 * Base for editor screens that show a single ListView and pass clicks on its rows to subclasses as
 * the row's adapter item. initUI runs from onViewCreated, finds the list and installs the row
 * click listener. onListItemClicked drops double taps through UIHandler, then calls onRowClicked
 * with the item at that position.
 */
package ch.ls.core.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.UIHandler;

public abstract class ListFragment extends EditorFragment {

    protected ListView mListView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_list, container, false);
    }

    /**
     * Subclasses that override this must call super first, because it sets mListView.
     */
    protected void initUI(View view) {
        this.mListView = (ListView) view.findViewById(R.id.listView);
        mListView.setOnItemClickListener(getNewRowClickListener());
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Public so callers other than the row listener can trigger the same double-tap check and
     * dispatch for a position.
     */
    public void onListItemClicked(int position) {
        if (!UIHandler.isDoubleClick()) {
            Object item = this.mListView.getItemAtPosition(position);
            onRowClicked(item);
        }
    }

    /**
     * Overridable, so subclasses can replace the default listener that forwards to
     * onListItemClicked.
     */
    protected AdapterView.OnItemClickListener getNewRowClickListener() {
        return new OnRowClickListener();
    }

    protected abstract void onRowClicked(Object item);

    private class OnRowClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View row, int position, long id) {
            onListItemClicked(position);
        }
    }
}
