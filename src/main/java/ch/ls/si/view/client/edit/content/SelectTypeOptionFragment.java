/*
 * Lets the user pick a client's type from every Client.ClientType value, showing each by its full
 * name with the client's current type checked. The client and a session id are passed in through
 * newInstance. They survive recreation by being written to the saved state and read back in
 * onCreate. A tap on a different type stores it on the client, redraws the rows and posts an
 * EventClientChanged carrying the session id, while tapping the checked row does nothing.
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
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class SelectTypeOptionFragment extends EnumOptionsFragment {
    private static final String TAG = SelectTypeOptionFragment.class.getSimpleName();
    private Client mClient;
    private int mSessionId;

    protected Client getClient() {
        return mClient;
    }

    /**
     * The session id is stored under the key "Integer", the same key onCreate reads, so the two
     * must stay in step.
     */
    public static SelectTypeOptionFragment newInstance(Client client, int sessionId) throws WrongFragmentArgumentsException {

        if (client == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }


        Bundle b = new Bundle();
        b.putSerializable(Client.class.getSimpleName(), client);
        b.putInt(Integer.class.getSimpleName(), sessionId);
        SelectTypeOptionFragment fragment = new SelectTypeOptionFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(Client.class.getSimpleName(), mClient);
        outState.putInt(Integer.class.getSimpleName(), mSessionId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read in preference to the arguments, and a bundle missing the id yields 0
        // from getInt.
        if (savedInstanceState != null) {
            mClient = (Client) savedInstanceState.getSerializable(Client.class.getSimpleName());
            mSessionId = savedInstanceState.getInt(Integer.class.getSimpleName());
        } else {
            mClient = (Client) getArguments().getSerializable(Client.class.getSimpleName());
            mSessionId = getArguments().getInt(Integer.class.getSimpleName());
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.type);
    }

    @Override
    protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {

        Client.ClientType clientType = (Client.ClientType) item;

        String txt = clientType.fullName(getActivity());
        viewHolder.label.setText(txt);

        if (clientType == getClient().getType()) {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
    }

    @Override
    protected void onRowSelected(int position) {
        Log.v(TAG, "onRowSelected");
        Client client = getClient();

        Client.ClientType clientType = (Client.ClientType) listView.getItemAtPosition(position);
        // Compares against getType but assigns the type field directly, and only a real change
        // triggers the redraw and the event.
        if (client.getType() != clientType) {
            client.type = clientType;
            mAdapter.notifyDataSetChanged();
            // The event carries mSessionId in the slot the other editors fill with their process
            // id.
            SimpleBus.getBus().post(new EventClientChanged(this, getClient(), mSessionId));
        }

    }

    @Override
    protected Enum<?>[] getEnumValues(){
        return Client.ClientType.values();
    }
}
