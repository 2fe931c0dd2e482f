/*
 * Lists every Gender value as a checkable row and leaves storing the choice to a subclass, which
 * reports the current value through getCurrentOption and takes new picks through onGenderSelected.
 * Tapping the row that is already current changes nothing.
 */
package ch.ls.si.view.client.edit.contacts.manage.content;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.si.model.enums.Gender;

public abstract class SelectGenderOptionFragment extends EnumOptionsFragment {
    private static final String TAG = SelectGenderOptionFragment.class.getSimpleName();

    protected abstract void onGenderSelected(Gender gender);

    @Override
    protected void onRowSelected(int position) {
        Gender gender = (Gender) listView.getItemAtPosition(position);
        if (getCurrentOption() != gender) {
            // The callback runs before the redraw so that a choice the subclass stores here is
            // already what getCurrentOption returns when the rows are rebound.
            onGenderSelected(gender);

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.gender);
    }

    @Override
    protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {

        Gender option = (Gender) item;

        String txt = option.getTitle(getActivity());
        viewHolder.label.setText(txt);

        if(option == getCurrentOption()) {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
        }else{
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
    }

    protected abstract Gender getCurrentOption();

    @Override
    protected Gender[] getEnumValues(){
        return Gender.values();
    }
}
