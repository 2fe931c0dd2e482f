/*
 * Two-row options list: position 0 is yes (true) and position 1 is no (false). Tapping a row
 * passes its value to onValueSelected and then redraws the rows. The checked icon is shown on the
 * row whose value equals getCurrentValue.
 */
package ch.ls.si.view.base;

import android.util.Log;
import android.widget.BaseAdapter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.fragments.OptionsFragment;

public abstract class YesOrNoOptionsFragment extends OptionsFragment {

    private String TAG = YesOrNoOptionsFragment.class.getSimpleName();
    private BaseAdapter mAdapter;

    public YesOrNoOptionsFragment() {
    }

    @Override
    protected BaseAdapter getAdapter() {
        // Created once and reused for every later call.
        if (mAdapter == null) {
            mAdapter = new EnumOptionsAdapter();
        }
        return mAdapter;
    }

    @Override
    protected void onRowSelected(int position) {
        Log.v(TAG, "onRowSelected");
        // Reads the clicked row's value through the list view: true for row 0, false for row 1.
        Boolean yn = (Boolean) listView.getItemAtPosition(position);
        onValueSelected(yn);

        // refresh view with new state
        BaseAdapter adapter = getAdapter();
        // Redraws the rows so their icons reflect the value getCurrentValue now returns.
        adapter.notifyDataSetChanged();
    }

    protected abstract void onValueSelected(boolean isYes);

    private class EnumOptionsAdapter extends OptionsAdapter {

        private EnumOptionsAdapter() {
            super(getActivity());
        }

        @Override
        public int getCount() {
            // Always exactly two rows: yes and no.
            return 2;
        }

        @Override
        public Boolean getItem(int position) {
            // Position 0 maps to true; every other position maps to false.
            return position == 0;
        }

        @Override
        protected void setupRow(int position, Object item, OptionsViewHolder viewHolder) {

            Boolean option = (Boolean) item;
            String txt;
            if (option)
                txt = getString(R.string.yes);
            else
                txt = getString(R.string.no);

            viewHolder.label.setText(txt);

            Boolean value = getCurrentValue();
            // If getCurrentValue returns null, neither row matches, so both rows show the
            // unchecked icon.
            if (option == value)
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
            else
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
    }

    public abstract Boolean getCurrentValue();
}
