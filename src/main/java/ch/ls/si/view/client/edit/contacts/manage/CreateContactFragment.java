/*
 * Creates a new contact for a client. newInstance packs the arguments through the shared
 * setupBundle. The screen is always in edit mode, so the save item shows from the start. On save,
 * the contact is added to the client before the parent posts the client-changed event.
 */
package ch.ls.si.view.client.edit.contacts.manage;

import ch.dorroria.basecore.R;
import ch.ls.si.model.Client;
import ch.ls.si.model.SIContact;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public class CreateContactFragment extends EditContactFragment {

    private static final String TAG = CreateContactFragment.class.getSimpleName();

    public static CreateContactFragment newInstance(Client client, SIContact contact, int id) throws WrongFragmentArgumentsException {
        CreateContactFragment fragment = new CreateContactFragment();
        setupBundle(client,contact,id,fragment);
        return fragment;
    }

    @Override
    protected void notifyContactChanged() {
        //only for create operation
        getClient().addContact(getContact());
        super.notifyContactChanged();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.create_person_screen_actionbar_title);
    }

    @Override
    public boolean isInEditMode() {
        // Always true, so onCreateOptionsMenu inflates the save menu immediately.
        return true;
    }
}
