/*
 * Base screen for viewing and editing one client inline. It keeps a client and a flow id, taken
 * from the fragment arguments on first creation or from saved state after recreation. refreshUI
 * copies the client's values into the bound views, and saveInputValues copies the typed text back.
 * Tapping a row first stores the typed text, then opens a sub-screen with the same client and flow
 * id. Sub-screens such as the gender selector post EventClientChanged, and this fragment adopts
 * the event's client only when its session id equals the flow id. Saving validates number and
 * name, requires at least one address, then calls the subclass's startRequestSave.
 */
package ch.ls.si.view.client.edit;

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
import ch.ls.core.fragments.EditorFragment;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventClientChanged;
import ch.ls.si.model.Client;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.client.edit.addresses.ManageAddressesListFragment;
import ch.ls.si.view.client.edit.contacts.ManageContactsListFragment;
import ch.ls.si.view.client.edit.content.EditLanguageOptionFragment;
import ch.ls.si.view.client.edit.content.EditNotesTextEditFragment;
import ch.ls.si.view.client.edit.content.SelectTypeOptionFragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public abstract class EditClientFragment extends EditorFragment implements View.OnClickListener, ClientService.ClientServicable {
    /////////////////////////////////////////////////////////////////
    // STATIC
    /////////////////////////////////////////////////////////////////
    private static final String KEY_CLIENT = "KEY_CLIENT";
    /**
     * Both keys name entries in the arguments bundle and in saved instance state, so onCreate
     * reads either source with the same names.
     */
    private static final String KEY_PROCESS_ID = "KEY_PROCESS_ID";

    /**
     * Rejects a null client before any bundle is built. processId is not checked, so any int,
     * including 0, is stored as the flow id.
     */
    protected static void setupBundle(Client client, int processId, EditClientFragment fragment) throws WrongFragmentArgumentsException {
        if (client == null) {
            throw new WrongFragmentArgumentsException("some params are not passed");
        }
        Bundle b = new Bundle();
        b.putSerializable(KEY_CLIENT, client);
        b.putInt(KEY_PROCESS_ID, processId);
        fragment.setArguments(b);
    }


    /////////////////////////////////////////////////////////////////
    // MEMBERS
    /////////////////////////////////////////////////////////////////
    private TextView txtNumberTitle;
    private EditText etNumberValue;

    private TextView txtTypeTitle;
    private TextView txtTypeValue;

    private LinearLayout llGenderWrapper;
    private TextView txtGenderTitle;
    private TextView txtGenderValue;
    private View vGenderDivider;

    private TextView txtNameTitle;
    private EditText etNameValue;
    private TextView txtAdditionTitle;
    private EditText etAdditionValue;

    private TextView txtLanguageTitle;
    private TextView txtLanguageValue;

    private TextView txtEmailTitle;
    private EditText etEmailValue;

    private TextView txtWebsiteTitle;
    private EditText etWebsiteValue;

    private TextView txtPhoneTitle;
    private EditText etPhoneValue;

    private TextView txtFaxTitle;
    private EditText etFaxValue;

    private TextView txtAddressesTitle;
    private TextView txtAddressesValue;

    private TextView txtContactsTitle;
    private TextView txtContactsValue;

    private TextView txtNotesTitle;
    private TextView txtNotesValue;

    /**
     * Built on the first getService call rather than in onCreate.
     */
    private ClientService mService;
    private Client mClient;
    /**
     * Identifies this editing session. Bus events with a different session id are ignored in
     * doOnEventClientChanged.
     */
    private int mFlowId;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupUI ends with refreshUI, so mClient must already have been set by onCreate when the
        // view is created.
        setupUI(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save item appears only when the subclass reports edit mode; CreateClientFragment
        // always does.
        if (isInEditMode()) {
            inflater.inflate(R.menu.save, menu);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_client_edit_inline, container, false);
    }

    public ClientService getService() {
        // Created with this fragment as the delegate that receives the service callbacks.
        // getActivity() is read at that first call, so the first call must happen while the
        // fragment is attached.
        if (mService == null) {
            mService = ClientService.createForDelegate(this, getActivity());
        }
        return mService;
    }

    /**
     * The service callbacks are empty here. Subclasses override the ones they need, as
     * CreateClientFragment does for onClientCreated and onDefaultClientFetched.
     */
    @Override
    public void onClientFetched(Client client) {
    }

    @Override
    public void onClientsListUpdated(ArrayList<Client> clients) {
    }

    @Override
    public void onClientUploaded(Client client) {
    }

    @Override
    public void onNextClientBatchFetched(ResponseList<Client> clients) {
    }

    @Override
    public void onNewClientListFetched(ResponseList<Client> clients) {
    }

    @Override
    public void onClientCreated(Client cli) {
    }

    @Override
    public void onClientDeleted(Client client) {
    }

    protected void setupUI(View view) {
        txtNumberTitle = (TextView) view.findViewById(R.id.txtNumberTitle);
        etNumberValue = (EditText) view.findViewById(R.id.etNumberValue);
        // When number focus changes, the general onFocusChanged hook runs first. Then the number
        // is validated and, on leaving the field, committed.
        etNumberValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditClientFragment.this.onFocusChanged(hasFocus);
                onEditNumberStateChanged(hasFocus);
            }
        });

        view.findViewById(R.id.llTypeWrapper).setOnClickListener(this);
        txtTypeTitle = (TextView) view.findViewById(R.id.txtTypeTitle);
        txtTypeValue = (TextView) view.findViewById(R.id.txtTypeValue);

        // Kept in a field, unlike the other rows' wrappers, because refreshUI hides it for company
        // clients.
        llGenderWrapper = (LinearLayout) view.findViewById(R.id.llGenderWrapper);
        llGenderWrapper.setOnClickListener(this);
        txtGenderTitle = (TextView) view.findViewById(R.id.txtGenderTitle);
        txtGenderValue = (TextView) view.findViewById(R.id.txtGenderValue);
        vGenderDivider = view.findViewById(R.id.vGenderDivider);

        txtNameTitle = (TextView) view.findViewById(R.id.txtNameTitle);
        etNameValue = (EditText) view.findViewById(R.id.etNameValue);
        etNameValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onEditNameStateChanged(hasFocus);
            }
        });

        txtAdditionTitle = (TextView) view.findViewById(R.id.txtAdditionTitle);
        etAdditionValue = (EditText) view.findViewById(R.id.etAdditionValue);

        view.findViewById(R.id.llLanguageWrapper).setOnClickListener(this);
        txtLanguageTitle = (TextView) view.findViewById(R.id.txtLanguageTitle);
        txtLanguageValue = (TextView) view.findViewById(R.id.txtLanguageValue);

        txtEmailTitle = (TextView) view.findViewById(R.id.txtEmailTitle);
        etEmailValue = (EditText) view.findViewById(R.id.etEmailValue);

        txtWebsiteTitle = (TextView) view.findViewById(R.id.txtWebsiteTitle);
        etWebsiteValue = (EditText) view.findViewById(R.id.etWebsiteValue);

        txtPhoneTitle = (TextView) view.findViewById(R.id.txtPhoneTitle);
        etPhoneValue = (EditText) view.findViewById(R.id.etPhoneValue);

        txtFaxTitle = (TextView) view.findViewById(R.id.txtFaxTitle);
        etFaxValue = (EditText) view.findViewById(R.id.etFaxValue);

        view.findViewById(R.id.llAddressesWrapper).setOnClickListener(this);
        txtAddressesTitle = (TextView) view.findViewById(R.id.txtAddressesTitle);
        txtAddressesValue = (TextView) view.findViewById(R.id.txtAddressesValue);

        view.findViewById(R.id.llContactsWrapper).setOnClickListener(this);
        txtContactsTitle = (TextView) view.findViewById(R.id.txtContactsTitle);
        txtContactsValue = (TextView) view.findViewById(R.id.txtContactsValue);

        view.findViewById(R.id.llNotesWrapper).setOnClickListener(this);
        txtNotesTitle = (TextView) view.findViewById(R.id.txtNotesTitle);
        txtNotesValue = (TextView) view.findViewById(R.id.txtNotesValue);

        // The views are filled as soon as they are bound, so every field shows the current
        // client's values.
        refreshUI();

    }

    /**
     * Called only from the number field's focus listener.
     */
    protected void onFocusChanged(boolean hasFocus) {
        // to be overriden
    }

    /**
     * @return true if value is correct
     */
    protected boolean onEditNumberStateChanged(boolean hasFocus) {
        // Updates the field's marking for the NOT_EMPTY check on each focus change.
        UIHandler.modifyEditTextOnFocusChanged(
                etNumberValue,
                hasFocus,
                new UIHandler.CheckType[]{UIHandler.CheckType.NOT_EMPTY}
        );
        boolean isGood = StringHandler.isGoodString(etNumberValue.getText().toString());
        // The number is written into the client, and onEditModeChanged fired, only when focus is
        // lost and the text is good. While focused, or when the text is bad, the client keeps its
        // old number. onSaveActionClicked passes false, so a valid number is also committed on
        // save.
        if (!hasFocus && isGood) {
            getClient().setNumber(etNumberValue.getText().toString());
            onEditModeChanged();
        }
        return isGood;
    }

    /**
     * @return true if value is correct
     */
    protected boolean onEditNameStateChanged(boolean hasFocus) {
        UIHandler.modifyEditTextOnFocusChanged(
                etNameValue,
                hasFocus,
                new UIHandler.CheckType[]{UIHandler.CheckType.NOT_EMPTY}
        );
        // Same check and commit rule as the number field, but no onEditModeChanged hook follows.
        boolean isGood = StringHandler.isGoodString(etNameValue.getText().toString());
        if (!hasFocus && isGood) {
            getClient().setName(etNameValue.getText().toString());
        }
        return isGood;
    }

    public void setClient(Client client) {
        mClient = client;
    }

    protected void refreshUI() {
        // The client and its type, language, addresses and contacts array are dereferenced
        // directly, so none of them may be null here.
        Client client = getClient();

        etNumberValue.setText(client.getNumber());

        txtTypeValue.setText(client.getType().fullName(getActivity()));

        // A company client hides the gender row and its divider. Any other type shows both and
        // reads the gender, so a non-company client needs a gender set.
        if (client.getType() == Client.ClientType.COMAPNY_CLIENT) {
            llGenderWrapper.setVisibility(View.GONE);
            vGenderDivider.setVisibility(View.GONE);
        } else {
            vGenderDivider.setVisibility(View.VISIBLE);
            llGenderWrapper.setVisibility(View.VISIBLE);
            txtGenderValue.setText(client.getGender().getTitle(getActivity()));
        }

        etNameValue.setText(client.getName());

        etAdditionValue.setText(client.getAddition());

        txtLanguageValue.setText(client.getLanguage().getTitle(getActivity()));

        etEmailValue.setText(client.getEmail());

        etWebsiteValue.setText(client.getWebsite());

        etPhoneValue.setText(client.getPhone());

        etFaxValue.setText(client.getFax());

        // Counts are shown as text: a client with two addresses shows "2". The contacts count
        // covers only what getContactsWithoutDefaultValue returns.
        txtAddressesValue.setText(String.valueOf(client.getAddresses().size()));

        txtContactsValue.setText(String.valueOf(client.getContactsWithoutDefaultValue().length));

        txtNotesValue.setText(client.getNotes());
    }

    /**
     * Only the free-text fields are copied back. Type, gender, language, addresses, contacts and
     * notes change in sub-screens and reach this fragment through doOnEventClientChanged.
     */
    protected void saveInputValues() {
        Client contact = getClient();

        contact.setNumber(etNumberValue.getText().toString());

        contact.setName(etNameValue.getText().toString());

        contact.setAddition(etAdditionValue.getText().toString());

        contact.setEmail(etEmailValue.getText().toString());

        contact.setWebsite(etWebsiteValue.getText().toString());

        contact.setPhone(etPhoneValue.getText().toString());

        contact.setFax(etFaxValue.getText().toString());

    }

    @Override
    public String getActionBarTitle() {
        // The edited client's name is the default title; CreateClientFragment replaces it with a
        // fixed string.
        return getClient().getName();
    }

    @Override
    public void onDefaultClientFetched(Client item) {
    }

    public void onSaveActionClicked() {
        // All three checks run even after one fails, so one tap marks both fields and shows the
        // address toast. Example: empty name and zero addresses flags the name, shows the toast
        // and saves nothing.
        boolean allowSave = true;

        if (!onEditNumberStateChanged(false)) {
            allowSave = false;
        }

        if (!onEditNameStateChanged(false)) {
            allowSave = false;
        }

        if (getClient().getAddresses().size() == 0) {
            showToast(R.string.edit_client_screen_toast_must_have_at_least_one_address);
            allowSave = false;
        }

        if (allowSave) {
            // The screen's text goes into the client before the request, so startRequestSave sends
            // what is on screen.
            saveInputValues();
            startRequestSave();
        }
    }

    protected abstract void startRequestSave();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        // After the save is handled, the call still goes to super, and super's result is returned.
        // Every other item goes straight to super.
        if (itemId == R.id.action_save) {
            onSaveActionClicked();
            result = super.onOptionsItemSelected(item);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current client, which can differ from the argument client after edits or an
        // accepted change event.
        outState.putInt(KEY_PROCESS_ID, mFlowId);
        outState.putSerializable(KEY_CLIENT, mClient);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only on first creation. After recreation, saved state wins, so edits
        // made before recreation are kept.
        if (savedInstanceState == null) {
            mFlowId = getArguments().getInt(KEY_PROCESS_ID);
            mClient = (Client) getArguments().getSerializable(KEY_CLIENT);
        } else {
            mFlowId = savedInstanceState.getInt(KEY_PROCESS_ID);
            mClient = (Client) savedInstanceState.getSerializable(KEY_CLIENT);
        }
        // Registers the inner receiver whose @Subscribe method gets EventClientChanged from the
        // bus.
        addEventReciever(new EditClientFragmentEventReciever());
    }

    /**
     * These accessors return the bound views, which stay null until setupUI has run.
     */
    public EditText getNumberValue() {
        return etNumberValue;
    }

    public TextView getLanguageTitle() {
        return txtLanguageTitle;
    }

    public TextView getLanguageValue() {
        return txtLanguageValue;
    }

    public TextView getNameTitle() {
        return txtNameTitle;
    }

    public TextView getNameValue() {
        return etNameValue;
    }

    public TextView getAdditionTitle() {
        return txtAdditionTitle;
    }

    public TextView getAdditionValue() {
        return etAdditionValue;
    }

    public TextView getTypeTitle() {
        return txtTypeTitle;
    }

    public TextView getTypeValue() {
        return txtTypeValue;
    }

    public TextView getNumberTitle() {
        return txtNumberTitle;
    }

    public TextView getGenderTitle() {
        return txtGenderTitle;
    }

    public TextView getGenderValue() {
        return txtGenderValue;
    }

    public EditText getEmailValue() {
        return etEmailValue;
    }

    public EditText getWebsiteValue() {
        return etWebsiteValue;
    }

    public EditText getPhoneValue() {
        return etPhoneValue;
    }

    public EditText getFaxValue() {
        return etFaxValue;
    }

    public LinearLayout getGenderWrapper() {
        return llGenderWrapper;
    }

    public View getGenderDivider() {
        return vGenderDivider;
    }

    protected void doOnEventClientChanged(EventClientChanged event) {
        // Events from other flows are ignored. On a match, the event's client replaces mClient
        // entirely, the form is redrawn and the hook fires. The redraw overwrites unsaved typing,
        // which is why onClick stores input before opening a sub-screen.
        if (event.getSessionId() == mFlowId) {
            mClient = event.getClient();
            refreshUI();
            onEditModeChanged();
        }
    }

    /**
     * Hook called after a valid number is committed on focus loss and after an accepted client
     * change event.
     */
    protected void onEditModeChanged() {

    }

    public int getFlowId() {
        return mFlowId;
    }

    /**
     * Subclasses decide how a change is announced; CreateClientFragment posts EventClientCreated.
     */
    protected abstract void notifyClientChanged();

    public Client getClient() {
        return mClient;
    }

    @Override
    public void onClick(View v) {
        // Each row first copies typed text into the client, so the sub-screen gets it and the
        // later redraw from the returned client keeps it. If newInstance throws, for instance on a
        // null client, the exception is reported to analytics and no screen opens. Ids outside
        // these six are ignored.
        int viewId = v.getId();
        if (viewId == R.id.llTypeWrapper) {
            try {
                saveInputValues();
                addFragment(SelectTypeOptionFragment.newInstance(getClient(), mFlowId));
            } catch (WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        } else if (viewId == R.id.llGenderWrapper) {
            try {
                saveInputValues();
                addFragment(SelectClientGenderOptionFragment.newInstance(getClient(), mFlowId));
            } catch (WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        } else if (viewId == R.id.llAddressesWrapper) {
            try {
                saveInputValues();
                addFragment(ManageAddressesListFragment.newInstance(getClient(), mFlowId));
            } catch (WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        } else if (viewId == R.id.llContactsWrapper) {
            try {
                saveInputValues();
                addFragment(ManageContactsListFragment.newInstance(getClient(), mFlowId));
            } catch (WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        } else if (viewId == R.id.llLanguageWrapper) {
            try {
                saveInputValues();
                addFragment(EditLanguageOptionFragment.newInstance(getClient(), mFlowId));
            } catch (WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        } else if (viewId == R.id.llNotesWrapper) {
            try {
                saveInputValues();
                addFragment(EditNotesTextEditFragment.newInstance(getClient(), mFlowId));
            } catch (WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        }

    }

    /////////////////////////////////////////////////////////////////
    // INNER
    /////////////////////////////////////////////////////////////////
    private class EditClientFragmentEventReciever {
        /**
         * Otto calls this for each posted EventClientChanged once the receiver is registered. The
         * work is forwarded to the overridable doOnEventClientChanged.
         */
        @Subscribe
        public void onEventClientChanged(EventClientChanged event) {
            doOnEventClientChanged(event);
        }
    }
}
