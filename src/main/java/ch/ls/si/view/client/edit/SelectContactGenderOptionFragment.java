/*
 * Gender picker for a contact, built like the client variant. It takes an SIContact and a flow id
 * from its arguments or saved state, and offers the contact's gender as the current option. On
 * selection it sets the gender on that contact and posts EditContactFragment.EventContactChanged
 * with the flow id, so the contact editor with that flow can take the update.
 */
package ch.ls.si.view.client.edit;

import android.os.Bundle;

import ch.ls.si.model.SIContact;
import ch.ls.si.model.enums.Gender;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.client.edit.contacts.manage.EditContactFragment;
import ch.ls.si.view.client.edit.contacts.manage.content.SelectGenderOptionFragment;

public class SelectContactGenderOptionFragment extends SelectGenderOptionFragment {

    private static final String TAG = SelectContactGenderOptionFragment.class.getSimpleName();

    /////////////////////////////////////////////////////////////////
    // STATIC
    /////////////////////////////////////////////////////////////////
    private static final String KEY_CONTACT = "CONTACT";
    /**
     * The keys are shared by the arguments bundle and saved state, and differ from the client
     * variant's client key.
     */
    private static final String KEY_FLOW_ID = "FLOW_ID";

    /**
     * Throws on a null contact before building the bundle, so onCreate can expect a contact in the
     * arguments.
     */
    public static SelectContactGenderOptionFragment newInstance(SIContact contact, int flowId) throws WrongFragmentArgumentsException {
        if (contact == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        SelectContactGenderOptionFragment fragment = new SelectContactGenderOptionFragment();
        Bundle b = new Bundle();
        b.putSerializable(KEY_CONTACT, contact);
        b.putInt(KEY_FLOW_ID, flowId);
        fragment.setArguments(b);
        return fragment;
    }

    /////////////////////////////////////////////////////////////////
    // MEMBERS
    /////////////////////////////////////////////////////////////////
    private SIContact mSIContact;
    private int mFlowId;

    protected SIContact getContact() {
        return mSIContact;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_CONTACT, mSIContact);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a selection made before recreation is not lost.
        if (savedInstanceState != null) {
            mSIContact = (SIContact) savedInstanceState.getSerializable(KEY_CONTACT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mSIContact = (SIContact) getArguments().getSerializable(KEY_CONTACT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @Override
    protected void onGenderSelected(Gender gender) {
        getContact().setGender(gender);
        // The posted event carries this fragment, the changed contact and the flow id, matching
        // the order used by the client variant's event.
        getBus().post(new EditContactFragment.EventContactChanged(this, getContact(), mFlowId));
    }

    @Override
    protected Gender getCurrentOption() {
        return getContact().getGender();
    }
}
