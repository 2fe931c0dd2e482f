/*
 * Gender picker for a client. It carries the client and a flow id from its arguments or, after
 * recreation, from saved state, and offers the client's current gender as the selected option. On
 * selection it sets the gender on that client and posts EventClientChanged with the flow id. The
 * client editor whose flow id matches then adopts this client and redraws.
 */
package ch.ls.si.view.client.edit;

import android.os.Bundle;

import ch.ls.si.controller.events.EventClientChanged;
import ch.ls.si.model.Client;
import ch.ls.si.model.enums.Gender;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.client.edit.contacts.manage.content.SelectGenderOptionFragment;

public class SelectClientGenderOptionFragment extends SelectGenderOptionFragment {

    private static final String TAG = SelectClientGenderOptionFragment.class.getSimpleName();

    /////////////////////////////////////////////////////////////////
    // STATIC
    /////////////////////////////////////////////////////////////////
    private static final String KEY_CLIENT = "CLIENT";
    /**
     * Both keys serve the arguments bundle and saved state, so onCreate reads either source the
     * same way.
     */
    private static final String KEY_FLOW_ID = "FLOW_ID";

    /**
     * A null client is rejected with WrongFragmentArgumentsException. flowId must equal the
     * editor's flow id, or the editor ignores the posted change.
     */
    public static SelectClientGenderOptionFragment newInstance(Client client, int flowId) throws WrongFragmentArgumentsException {
        if (client == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        SelectClientGenderOptionFragment fragment = new SelectClientGenderOptionFragment();
        Bundle b = new Bundle();
        b.putSerializable(KEY_CLIENT, client);
        b.putInt(KEY_FLOW_ID, flowId);
        fragment.setArguments(b);
        return fragment;
    }

    /////////////////////////////////////////////////////////////////
    // MEMBERS
    /////////////////////////////////////////////////////////////////
    private Client mSIContact;
    private int mFlowId;

    protected Client getClient() {
        return mSIContact;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_CLIENT, mSIContact);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred, so a gender chosen before recreation is kept.
        if (savedInstanceState != null) {
            mSIContact = (Client) savedInstanceState.getSerializable(KEY_CLIENT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mSIContact = (Client) getArguments().getSerializable(KEY_CLIENT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @Override
    protected void onGenderSelected(Gender gender) {
        getClient().setGender(gender);
        // The event carries the whole client object, so the receiving editor takes this instance,
        // other fields included, as its new client.
        getBus().post(new EventClientChanged(this, getClient(), mFlowId));
    }

    @Override
    protected Gender getCurrentOption() {
        return getClient().getGender();
    }
}
