package ch.ls.si.view.client.edit.addresses.manage;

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
import ch.ls.core.fragments.EditorFragment;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventClientAddressChanged;
import ch.ls.si.model.Client;
import ch.ls.si.model.SIAddress;
import ch.ls.si.model.SICountry;
import ch.ls.si.utilities.EditTextHandler;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.client.edit.addresses.manage.content.SelectCountryOptionFragment;

import com.squareup.otto.Subscribe;

/**
 * Base for editing and creating new address
 */
public abstract class EditAddressFragment extends EditorFragment implements View.OnClickListener{

    /**
     * Keeps the client object
     */
    private Client mClient;

    /**
     * keeps the address object
     */
    private SIAddress mAddress;

    /**
     * flow id
     */
    private int mFlowId;


    /**
     * Client and address must be non-null. Any flowId is accepted. The keys must match onCreate
     * and onSaveInstanceState.
     */
    protected static void setupBundle(Client client, SIAddress address, int flowId, EditAddressFragment f) throws WrongFragmentArgumentsException {
        if(client == null || address == null)
            throw new WrongFragmentArgumentsException("some params are not passed");

        // create the bundle
        Bundle arguments = new Bundle();

        // pass args
        arguments.putSerializable(Client.class.getSimpleName(), client);
        arguments.putSerializable(SIAddress.class.getSimpleName(), address);
        arguments.putInt(Integer.class.getSimpleName(), flowId);

        f.setArguments(arguments);
    }

    @Override
    protected final Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    /**
     * Getter for etStreetValue EditText
     * @return
     */
    public TextView getStreetValue() {
        // The view getters return null until setupUI has run.
        return etStreetValue;
    }

    /**
     * Getter for getStreet2Value EditText
     * @return
     */
    public TextView getStreet2Value() {
        return etStreet2Value;
    }

    /**
     * Getter for getStreetnoValue EditText
     * @return
     */
    public TextView getStreetnoValue() {
        return etStreetnoValue;
    }

    /**
     * Getter for getCodeValue EditText
     * @return
     */
    public TextView getCodeValue() {
        return etCodeValue;
    }

    /**
     * Getter for getCityValue EditText
     * @return
     */
    public TextView getCityValue() {
        return etCityValue;
    }

    // region UI Elements

    /**
     * Views for editing data
     */
    private TextView txtStreetTitle;
    private EditText etStreetValue;

    private TextView txtStreetnoTitle;
    private EditText etStreetnoValue;

    private TextView txtStreet2Title;
    private EditText etStreet2Value;

    private TextView txtCodeTitle;
    private EditText etCodeValue;

    private TextView txtCityTitle;
    private EditText etCityValue;

    /**
     * containing wrapper for the country rows
     */
    private LinearLayout llCountryWrapper;

    /**
     * View for displaying the country title
     */
    private TextView txtCountryTitle;

    /**
     * View for displaying the country value
     */
    private TextView txtCountryValue;

    // endregion

    /**
     * displays the GUI fragment
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_address_edit_inline, container, false);
    }

    /**
     * After the UI is created setup UI elements and the events
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view);
    }

    /**
     * Setup the menu of the action bar
     * @param menu
     * @param menuInflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // only in editmode show save button
        if(isInEditMode())
            menuInflater.inflate(R.menu.save, menu);
    }

    /**
     * Setup the UI elements
     * @param view
     */
    protected void setupUI(View view) {

        // init UI views
        txtStreetTitle = (TextView) view.findViewById(R.id.txtStreetTitle);
        etStreetValue = (EditText) view.findViewById(R.id.etStreetValue);

        txtStreetnoTitle = (TextView) view.findViewById(R.id.txtStreetnoTitle);
        etStreetnoValue = (EditText) view.findViewById(R.id.etStreetnoValue);

        txtStreet2Title = (TextView) view.findViewById(R.id.txtStreet2Title);
        etStreet2Value = (EditText) view.findViewById(R.id.etStreet2Value);

        txtCodeTitle = (TextView) view.findViewById(R.id.txtCodeTitle);
        etCodeValue = (EditText) view.findViewById(R.id.etCodeValue);

        txtCityTitle = (TextView) view.findViewById(R.id.txtCityTitle);
        etCityValue = (EditText) view.findViewById(R.id.etCityValue);

        // wrapper for the country
        llCountryWrapper = (LinearLayout) view.findViewById(R.id.llCountryWrapper);

        // view for displaying the name of the country
        txtCountryTitle = (TextView) view.findViewById(R.id.txtCountryTitle);

        // view for displaying the avlue of the country
        txtCountryValue = (TextView) view.findViewById(R.id.txtCountryValue);

        // Leaving the street field validates it and copies a non-empty value into the address.
        // Entering it clears any error styling.
        etStreetValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    validateStreetField();
                } else {
                    // set the default condition (white)
                    EditTextHandler.setNormal(etStreetValue);
                }
            }
        });

        // Attach an event listener to the country wrapper so the user can select a country
        llCountryWrapper.setOnClickListener(this);


        // setup the UI elements with data
        refreshUI();

        // enable all the edittexts so they can get focus change events and thus FocusChangeListeners to be activated
        UIHandler.enableAllEditTexts(view);
    }

    /**
     * Refresh the UI with data
     */
    private void refreshUI() {
        // takes value from the address and sets it to the GUI
        SIAddress addr = getAddress();

        // refreshUI overwrites the fields with the address values, so text typed but not yet
        // copied into the address is lost.
        etStreetValue.setText(addr.getStreet());
        etStreet2Value.setText(addr.getStreet2());
        etStreetnoValue.setText(addr.getStreetNumber());

        etCodeValue.setText(addr.getCode());
        etCityValue.setText(addr.getCity());

        SICountry country = addr.getCountry();

        // An address without a country shows an empty value.
        txtCountryValue.setText(country!=null ? country.getName() : "");

    }

    /**
     * Validates that there is value in the street
     *
     * @return
     */
    private boolean validateStreetField() {
        boolean isValid = true;
        String text = etStreetValue.getText().toString();
        // An empty street is the only rejected input. The error text reuses the blank-name string.
        if (StringHandler.isEmptyString(text)) {
            isValid = false;
            EditTextHandler.setError(etStreetValue, R.string.create_contact_screen_name_must_not_be_blank);
        } else {
            // set to edit Text
            EditTextHandler.setNormal(etStreetValue);
            // A valid street is written into the address at once, even before save.
            getAddress().setStreet(etStreetValue.getText().toString());
        }

        return isValid;
    }


    public void onSaveActionClicked() {
        // Only the street is validated. The other fields are saved as typed, empty ones included.
        boolean isStreetValid = validateStreetField();

        // if we are fine and has no erros, than proceed
        if (isStreetValid) {
            // The fields are copied into the address before notifyAddressChanged, because
            // subclasses read getAddress() there. The pop comes last.
            saveInputValues();
            notifyAddressChanged();
            popBackStack();
        }
    }

    /**
     * Notifies the listeners that the address has changed
     */
    protected abstract void notifyAddressChanged();


    /**
     * Update the address from UI elements
     */
    protected void saveInputValues() {
        SIAddress addr = getAddress();
        addr.setStreet(etStreetValue.getText().toString());
        addr.setStreetno(etStreetnoValue.getText().toString());
        addr.setStreet2(etStreet2Value.getText().toString());
        addr.setCity(etCityValue.getText().toString());
        addr.setCode(etCodeValue.getText().toString());
    }

    /**
     * When one of the menu element is clicked.
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resVal;
        // Save is handled before super, and super's result is returned in both branches.
        if (item.getItemId() == R.id.action_save) {
            onSaveActionClicked();
            resVal = super.onOptionsItemSelected(item);
        } else {
            resVal = super.onOptionsItemSelected(item);
        }

        return resVal;
    }

    /**
     * save the instance state
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match setupBundle, because onCreate reads both bundles the same way.
        outState.putInt(Integer.class.getSimpleName(), mFlowId);
        outState.putSerializable(Client.class.getSimpleName(), mClient);
        outState.putSerializable(SIAddress.class.getSimpleName(), mAddress);

        super.onSaveInstanceState(outState);
    }

    /**
     * it is called by the system on creating teh instance
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read only on first creation. After that, saved state holds the address as
        // edited, including a replaced country.
        if(savedInstanceState == null) {
            // load from arguments
            mFlowId = getArguments().getInt(Integer.class.getSimpleName());
            mClient = (Client) getArguments().getSerializable(Client.class.getSimpleName());
            mAddress = (SIAddress) getArguments().getSerializable(SIAddress.class.getSimpleName());
        }else{
            // load from instance state
            mFlowId = savedInstanceState.getInt(Integer.class.getSimpleName());
            mClient = (Client) savedInstanceState.getSerializable(Client.class.getSimpleName());
            mAddress = (SIAddress) savedInstanceState.getSerializable(SIAddress.class.getSimpleName());
        }

        // add event handler
        addEventReciever(new EditAddressFragmentEventReciever());

    }


    /**
     * Getter
     *
     * @return
     */
    public SIAddress getAddress() {
        return mAddress;
    }

    /**
     * Getter
     *
     * @return
     */
    public int getFlowId() {
        return mFlowId;
    }

    /**
     * Get the client object
     * @return
     */
    @Nullable
    public Client getClient() {
        return mClient;
    }

    /**
     * Called when field is clicked
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llCountryWrapper) {
            // Typed values are copied into the address first. The country change later calls
            // refreshUI, which would otherwise reset the fields to older values.
            try {
                // save the values inside the address
                saveInputValues();

                // open the country selection
                addFragment(SelectCountryOptionFragment.newInstance(getAddress(), mFlowId));
            } catch (WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        }
    }

    /**
     * Event signaling updated address
     */
    public class EventAddressUpdated extends EventBase {

        /**
         * These fields are public and are read directly by the address list.
         */
        public final Client client;
        public final SIAddress address;
        private final int flowId;

        public EventAddressUpdated(Client client, SIAddress address, int flowId) {
            // super with sender object
            super(EditAddressFragment.this);

            this.flowId = flowId;
            this.client = client;
            this.address = address;
        }

        public int getFlowId() {
            return flowId;
        }

        public SIAddress getAddress() {
            return address;
        }

        public Client getClient() {
            return client;
        }
    }

    /**
     * Event signaling created address
     */
    public class EventAddressCreated extends EventBase {

        /**
         * This event exposes no getter for its address.
         */
        private final Client client;
        private final SIAddress address;
        private final int flowId;

        public EventAddressCreated(Client client, SIAddress address, int flowId) {
            // The enclosing fragment is passed as the event's sender.
            super(EditAddressFragment.this);
            this.flowId = flowId;
            this.client = client;
            this.address = address;
        }

        public Client getClient() {
            return client;
        }

        public int getFlowId() {
            return flowId;
        }
    }

    // region for Events

    /**
     * Event reciever for client address changed
     */
    private class EditAddressFragmentEventReciever {
        /**
         * Listener for EventClientAddressChanged
         *
         * @param e
         */
        @Subscribe
        public void onEventClientAddressChanged(EventClientAddressChanged e) {
            // for page with equal id refresh the values
            if (e.getFlowId() == mFlowId) {
                // The address from the event replaces the one held here, and the fields are
                // redrawn from it.
                mAddress = e.getAddress();
                refreshUI();
            }
        }
    }

    // endregion
}
