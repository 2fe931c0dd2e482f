/*
 * Provides the shared form for a contact's name, surname, email, phone and gender, used by the
 * create and update subclasses. A client, a contact and a flow id arrive through arguments built
 * by setupBundle. onCreate reads them, or the saved state after recreation, into fields that
 * onSaveInstanceState writes back under the same keys. setupUI binds the views, checks each
 * required text field as it loses focus and fills the views from the contact, which is changed in
 * place as fields pass. Saving checks again, copies every field into the contact, lets the
 * subclass notify through notifyContactChanged, then pops the back stack.
 */
package ch.ls.si.view.client.edit.contacts.manage;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.events.EventCountriesFetched;
import ch.ls.core.fragments.EditorFragment;
import ch.ls.core.model.Contact;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventClientChanged;
import ch.ls.si.model.Client;
import ch.ls.si.model.SIContact;
import ch.ls.si.utilities.EditTextHandler;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.client.edit.SelectContactGenderOptionFragment;

import com.squareup.otto.Subscribe;

public abstract class EditContactFragment extends EditorFragment implements View.OnClickListener {

    /**
     * Bus event carrying a contact; the receiver below redraws the form when the posted contact
     * equals this fragment's contact.
     */
    public static class EventContactChanged extends EventBase {

        public Contact contact;
        private final int flowId;

        public EventContactChanged(Object sender, Contact contact, int flowId) {
            super(sender);
            this.contact = contact;
            this.flowId = flowId;
        }
    }

    /**
     * Flow id passed on to the gender picker and to the posted client-changed event.
     */
    private int mFlowId;
    private Client mClient;
    /**
     * The contact edited in place: the field checks and the phone focus listener write into it
     * even before save is pressed.
     */
    private SIContact mContact;

    private TextView txtNameTitle;
    private EditText etNameValue;
    private TextView txtSurnameTitle;
    private EditText etSurnameValue;
    private TextView txtEmailTitle;
    private EditText etEmailValue;
    private TextView txtPhoneTitle;
    private EditText etPhoneValue;
    private TextView txtGenderTitle;
    private TextView etGenderValue;
    private LinearLayout llGenderWrapper;

    /**
     * Rejects a null client or contact, so onCreate, refreshUI and the save path can rely on both.
     * Keys are class simple names, so the flow id sits under the key "Integer"; onCreate and
     * onSaveInstanceState use the same three keys.
     */
    protected static void setupBundle(Client client, SIContact contact, int id, EditContactFragment fragment) throws WrongFragmentArgumentsException {
        if (client == null || contact == null) {
            throw new WrongFragmentArgumentsException("some params are not passed");
        }
        Bundle args = new Bundle();
        args.putSerializable(Client.class.getSimpleName(), client);
        args.putSerializable(SIContact.class.getSimpleName(), contact);
        args.putInt(Integer.class.getSimpleName(), id);
        fragment.setArguments(args);
    }


    @Override
    protected final Dialog getDialog() throws DialogMaker.DialogMakerException {
        // Final, so every subclass shows the same dialog.
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_contact_edit_inline, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupUI runs only once the inflated view exists, because it looks up every field with
        // findViewById.
        setupUI(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save item is added only in edit mode; UpdateContactFragment enters edit mode on the
        // first text change and then calls invalidateOptionsMenu.
        if (isInEditMode()) {
            inflater.inflate(R.menu.save, menu);
        }
    }

    protected void setupUI(View view) {
        txtNameTitle = (TextView) view.findViewById(R.id.txtNameTitle);
        etNameValue = (EditText) view.findViewById(R.id.etNameValue);
        txtSurnameTitle = (TextView) view.findViewById(R.id.txtSurnameTitle);
        etSurnameValue = (EditText) view.findViewById(R.id.etSurnameValue);
        txtEmailTitle = (TextView) view.findViewById(R.id.txtEmailTitle);
        etEmailValue = (EditText) view.findViewById(R.id.etEmailValue);
        txtPhoneTitle = (TextView) view.findViewById(R.id.txtPhoneTitle);
        etPhoneValue = (EditText) view.findViewById(R.id.etPhoneValue);
        llGenderWrapper = (LinearLayout) view.findViewById(R.id.llGenderWrapper);
        txtGenderTitle = (TextView) view.findViewById(R.id.txtGenderTitle);
        etGenderValue = (TextView) view.findViewById(R.id.etGenderValue);

        // Each required field is checked when focus leaves it. When it gains focus again, its
        // error styling is cleared so the user can correct it.
        etNameValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateNameField();
                } else {
                    EditTextHandler.setNormal(etNameValue);
                }
            }
        });
        etSurnameValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateSurnameField();
                } else {
                    EditTextHandler.setNormal(etSurnameValue);
                }
            }
        });

        etEmailValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateEmailField();
                } else {
                    EditTextHandler.setNormal(etEmailValue);
                }
            }
        });

        // Phone has no check: whatever is typed is stored on the contact when focus leaves.
        etPhoneValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    getContact().setPhone(etPhoneValue.getText().toString());
                }
            }
        });

        llGenderWrapper.setOnClickListener(this);
        // refreshUI must come after the lookups above, since it writes into those views.
        refreshUI();

        UIHandler.enableAllEditTexts(view);
    }

    /**
     * Copies the contact's current values into the views. It is also called from bus events, so
     * any typed text not yet written into the contact is replaced.
     */
    private void refreshUI() {
        SIContact contact = getContact();
        etNameValue.setText(contact.getName());
        etSurnameValue.setText(contact.getSurname());
        etEmailValue.setText(contact.getEmail());
        etPhoneValue.setText(contact.getPhone());
        // Requires getGender() to return non-null; the title text is produced with the activity as
        // argument.
        etGenderValue.setText(contact.getGender().getTitle(getActivity()));
    }

    /**
     * Returns true only when the text is non-empty and accepted by isValidEmail, and only then
     * writes it to the contact. An empty field shows the blank error, a rejected address shows the
     * invalid-email error, and in both cases the contact keeps its previous email.
     */
    private boolean validateEmailField() {
        boolean result = false;
        if (StringHandler.isEmptyString(etEmailValue.getText().toString())) {
            EditTextHandler.setError(etEmailValue, R.string.edit_text_notification_email_must_not_be_blank);
        } else if (!StringHandler.isValidEmail(etEmailValue.getText().toString())) {
            EditTextHandler.setError(etEmailValue, R.string.edit_text_error_not_a_valid_email);
        } else {
            EditTextHandler.setNormal(etEmailValue);
            getContact().setEmail(etEmailValue.getText().toString());
            result = true;
        }
        return result;
    }

    /**
     * Same pattern as the name check: empty text shows an error and leaves the contact's surname
     * unchanged; otherwise the surname is stored and true is returned.
     */
    private boolean validateSurnameField() {
        boolean result = false;
        if (StringHandler.isEmptyString(etSurnameValue.getText().toString())) {
            EditTextHandler.setError(etSurnameValue, R.string.create_contact_screen_surname_must_not_be_blank);
        } else {
            EditTextHandler.setNormal(etSurnameValue);
            getContact().setSurname(etSurnameValue.getText().toString());
            result = true;
        }
        return result;
    }

    private boolean validateNameField() {
        boolean result = false;
        if (StringHandler.isEmptyString(etNameValue.getText().toString())) {
            EditTextHandler.setError(etNameValue, R.string.create_contact_screen_name_must_not_be_blank);
        } else {
            EditTextHandler.setNormal(etNameValue);
            getContact().setName(etNameValue.getText().toString());
            result = true;
        }
        return result;
    }

    /**
     * The && chain stops at the first failure. If the name is empty, email and surname are not
     * checked, so their error marks appear only once the name passes. On success every field,
     * including the unchecked phone, is copied into the contact again, so text typed without focus
     * leaving is still saved. The event is posted before the screen is closed.
     */
    public void onSaveActionClicked() {
        if (validateNameField() && validateEmailField() && validateSurnameField()) {
            SIContact contact = getContact();
            contact.setName(etNameValue.getText().toString());
            contact.setSurname(etSurnameValue.getText().toString());
            contact.setEmail(etEmailValue.getText().toString());
            contact.setPhone(etPhoneValue.getText().toString());
            notifyContactChanged();
            popBackStack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Save is handled here and then, like any other item, passed on to the superclass.
        if (id == R.id.action_save) {
            onSaveActionClicked();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as setupBundle, so onCreate reads either source the same way.
        outState.putInt(Integer.class.getSimpleName(), mFlowId);
        outState.putSerializable(Client.class.getSimpleName(), mClient);
        outState.putSerializable(SIContact.class.getSimpleName(), mContact);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only on first creation. After recreation the saved state wins, and it
        // includes edits already written into the contact.
        if (savedInstanceState == null) {
            mFlowId = getArguments().getInt(Integer.class.getSimpleName());
            mClient = (Client) getArguments().getSerializable(Client.class.getSimpleName());
            mContact = (SIContact) getArguments().getSerializable(SIContact.class.getSimpleName());
        } else {
            mFlowId = savedInstanceState.getInt(Integer.class.getSimpleName());
            mClient = (Client) savedInstanceState.getSerializable(Client.class.getSimpleName());
            mContact = (SIContact) savedInstanceState.getSerializable(SIContact.class.getSimpleName());
        }
        // Hands the subscriber object below to addEventReciever; the Otto @Subscribe methods live
        // on that inner class, not on the fragment.
        addEventReciever(new EditContactFragmentEventReciever());
    }

    private class EditContactFragmentEventReciever {

        @Subscribe
        public void onEventCountriesFetched(EventCountriesFetched event) {
            refreshUI();
        }

        @Subscribe
        public void onEventContactChanged(EventContactChanged event) {
            // Compared with equals, so only an event about a contact equal to this one switches
            // into edit mode and redraws the form.
            if (event.contact.equals(getContact())) {
                isInEditMode(true);
                refreshUI();
            }
        }

    }

    public LinearLayout getGenderWrapperLinearLayout() {
        return llGenderWrapper;
    }

    /**
     * Posts the whole client, not just the contact, together with the flow id;
     * CreateContactFragment adds the contact to the client before calling this.
     */
    protected void notifyContactChanged() {
        SimpleBus.getBus().post(new EventClientChanged(this, getClient(), mFlowId));
    }

    public int getFlowId() {
        return mFlowId;
    }

    public Client getClient() {
        return mClient;
    }

    public SIContact getContact() {
        return mContact;
    }

    public TextView getNameTitle() {
        return txtNameTitle;
    }

    public EditText getNameValue() {
        return etNameValue;
    }

    public TextView getSurnameTitle() {
        return txtSurnameTitle;
    }

    public EditText getSurnameValue() {
        return etSurnameValue;
    }

    public TextView getEmailTitle() {
        return txtEmailTitle;
    }

    public EditText getEmailValue() {
        return etEmailValue;
    }

    public TextView getPhoneTitle() {
        return txtPhoneTitle;
    }

    public EditText getPhoneValue() {
        return etPhoneValue;
    }

    public TextView getGenderTitle() {
        return txtGenderTitle;
    }

    public TextView getGenderValue() {
        return etGenderValue;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llGenderWrapper) {
            try {
                // The picker gets the same contact and flow id. If newInstance throws, the
                // exception is reported to analytics and no fragment is added.
                addFragment(SelectContactGenderOptionFragment.newInstance(getContact(), mFlowId));
            } catch (WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        }
    }

}
