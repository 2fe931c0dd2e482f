/*
 * Edits a client's gender by listing every Gender value as a checkable row and marking the one the
 * client currently holds. The client and a process id arrive through the arguments bundle built by
 * newInstance and are kept in fields. They are written back into the saved state, so a recreated
 * fragment resumes with the edited client. A tap on a different value assigns it to the client,
 * redraws the rows and posts an EventClientChanged on the shared bus.
 */
package ch.ls.si.view.client.edit.content;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventClientChanged;
import ch.ls.si.model.Client;
import ch.ls.si.model.enums.Gender;

public final class EditGenderOptionFragment extends EnumOptionsFragment {
    private static final String TAG = EditGenderOptionFragment.class.getSimpleName();
    private Client mClient;
    private int mProcessId;

    protected Client getClient() {
        return mClient;
    }

    /**
     * Rejects a null client. The keys are the simple class names "Client" and "Integer", and
     * onCreate reads the values back under the same names.
     */
    public static EditGenderOptionFragment newInstance(Client client, int processId) {

        if (client == null) {
            throw new IllegalArgumentException("must pass bundle");
        }

        Bundle b = new Bundle();
        b.putSerializable(Client.class.getSimpleName(), client);
        b.putInt(Integer.class.getSimpleName(), processId);

        EditGenderOptionFragment fragment = new EditGenderOptionFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(Client.class.getSimpleName(), mClient);
        outState.putInt(Integer.class.getSimpleName(), mProcessId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments, so after recreation the fragment resumes with the
        // client as last saved, gender changes included, rather than the one first passed in.
        // Without saved state, the arguments from newInstance are required.
        if (savedInstanceState != null) {
            mClient = (Client) savedInstanceState.getSerializable(Client.class.getSimpleName());
            mProcessId = savedInstanceState.getInt(Integer.class.getSimpleName());
        } else {
            mClient = (Client) getArguments().getSerializable(Client.class.getSimpleName());
            mProcessId = getArguments().getInt(Integer.class.getSimpleName());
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

        if (option == getClient().getGender()) {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
    }

    @Override
    protected void onRowSelected(int position) {
        Log.v(TAG, "onRowSelected");
        Gender contact = (Gender) listView.getItemAtPosition(position);
        Client client = getClient();

        if (client.gender != contact) {
            client.gender = contact;
            mAdapter.notifyDataSetChanged();
            SimpleBus.getBus().post(new EventClientChanged(this, client, mProcessId));
        }

    }

    @Override
    protected Gender[] getEnumValues(){
        return Gender.values();
    }
}
