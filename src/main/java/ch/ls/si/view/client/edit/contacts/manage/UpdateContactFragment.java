/*
 * Edits an existing contact with the shared form and switches into edit mode on the first text
 * change. It watches the four text fields; onTextChanged calls isInEditMode(true) and
 * invalidateOptionsMenu once, so onCreateOptionsMenu can show the save item.
 */
package ch.ls.si.view.client.edit.contacts.manage;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import ch.ls.si.model.Client;
import ch.ls.si.model.SIContact;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public class UpdateContactFragment extends EditContactFragment implements TextWatcher{

    public static UpdateContactFragment newInstance(Client client, SIContact contact, int id) throws WrongFragmentArgumentsException {
        UpdateContactFragment fragment = new UpdateContactFragment();
        setupBundle(client,contact,id,fragment);
        return fragment;
    }

    @Override
    protected void setupUI(View view) {
        // Watchers are added after super.setupUI, so the initial setText calls from refreshUI do
        // not count as an edit.
        super.setupUI(view);
        getNameValue().addTextChangedListener(this);
        getSurnameValue().addTextChangedListener(this);
        getEmailValue().addTextChangedListener(this);
        getPhoneValue().addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if  (!isInEditMode()){
            isInEditMode(true);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
