/*
 * Shows one client's details: a name line and a contact line, then three tabs switched by buttons,
 * which are contacts, addresses and the inherited account overview. The client comes serialized in
 * the arguments, or in the saved state after recreation, and is read through getClient, which
 * throws an inner exception when it is absent; callers report that to Analytics instead of
 * crashing. Child screens for editing the client, its contacts and its addresses are opened with
 * this fragment's process id. The inner bus receiver acts only on events carrying that id,
 * replacing the held client, switching edit mode and redrawing. ClientService callbacks finish the
 * save, delete and full-fetch requests that the menu and startRequestFetchAccountInfo start.
 */
package ch.ls.si.view.client.summary;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.events.EventBase;
import ch.ls.core.helpers.AnOption;
import ch.ls.core.helpers.Optionable;
import ch.ls.core.model.Permissions;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.tabs.TabHostFragment;
import ch.ls.core.utils.DialogHandler;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.api.SICountryService;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventClientAddressChanged;
import ch.ls.si.controller.events.EventClientChanged;
import ch.ls.si.controller.events.EventClientUploaded;
import ch.ls.si.model.Client;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.SIAddress;
import ch.ls.si.model.SIContact;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.SIUIHandler;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.account_overview.AccountOverviewFragment;
import ch.ls.si.view.client.edit.UpdateClientFragment;
import ch.ls.si.view.client.edit.addresses.manage.CreateAddressFragment;
import ch.ls.si.view.client.edit.addresses.manage.EditAddressFragment;
import ch.ls.si.view.client.edit.addresses.manage.UpdateAddressFragment;
import ch.ls.si.view.client.edit.contacts.manage.CreateContactFragment;
import ch.ls.si.view.client.edit.contacts.manage.UpdateContactFragment;
import ch.ls.si.widgets.dialog.SimpleDialog;
import ch.ls.si.widgets.dialog.VerticalButtonDialog;
import ch.ls.si.widgets.dialog.base.SimpleDialogButton;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static ch.ls.core.utils.StringHandler.isGoodString;

/**
 * A fragment to show more details for a given Client.
 */
public class ClientSummaryFragment extends AccountOverviewFragment
        implements View.OnClickListener, ClientService.ClientServicable {

    /**
     * Bundle key under which the process id is saved, so that events from child screens still
     * match after the fragment is recreated.
     */
    private static final String KEY_PROCESS_ID = "KEY_PROCESS_ID";
    private static final String TAG = ClientSummaryFragment.class.getSimpleName();
    /**
     * View references bound in onViewCreated and null before it; the refresh methods check for
     * null before touching most of them.
     */
    @Nullable
    private TextView txtCompanyName;
    @Nullable
    private TextView txtCompanyDetails;

    @Nullable
    private LinearLayout containerContacts;

    @Nullable
    private LinearLayout containerAddresses;

    @Nullable
    private Button btnContacts;
    @Nullable
    private Button btnAddresses;
    @Nullable
    private Button btnDocuments;
    @Nullable
    private FloatingActionsMenu mFloatingActionsMenu;
    /**
     * The client on screen. It is set in onCreate, replaced by onClientFetched and by the bus
     * events, and read through getClient, which throws when it is null.
     */
    @Nullable
    private Client mClient;
    /**
     * Zero means "not assigned yet"; getProcessId fills it lazily and onSaveInstanceState keeps
     * it, so one value lasts for the fragment's whole flow.
     */
    private int mProcessId;
    /**
     * Null until first read, when getCurrentTab falls back to DOCUMENTS; it is not written to the
     * saved state, so a recreated fragment starts on the default tab again.
     */
    @Nullable
    private CurrentTab mCurrentTab;

    /**
     * Created on first use by getClientService with this fragment as the delegate that receives
     * the ClientServicable callbacks.
     */
    @Nullable
    private ClientService clientService;

    /**
     * Stores the client as a Serializable under the Client class's simple name; onCreate and
     * onSaveInstanceState use the same key.
     */
    public static ClientSummaryFragment newInstance(Client client) {
        ClientSummaryFragment fragment = new ClientSummaryFragment();
        Bundle args = new Bundle();
        args.putSerializable(Client.class.getSimpleName(), client);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives both list containers the height reported by the base class plus a fixed 200; for
     * example, a reported height of 300 makes each container 500 tall.
     */
    @Override
    protected void onTotalHeightObtained(int height) {
        super.onTotalHeightObtained(height);
        if (containerContacts != null) {
            ViewGroup.LayoutParams layoutParams = containerContacts.getLayoutParams();
            layoutParams.height = 200 + height;
            containerContacts.setLayoutParams(layoutParams);
        }

        if (containerAddresses != null) {
            ViewGroup.LayoutParams layoutParams = containerAddresses.getLayoutParams();
            layoutParams.height = 200 + height;
            containerAddresses.setLayoutParams(layoutParams);
        }
    }

    /**
     * Filters the inherited tab requests by "client_id" with the client's id as text; when there
     * is no client, it falls back to arguments with no filter.
     */
    @Override
    protected TabHostFragment.RequestFilterArguments getAdditionalArguments() {
        TabHostFragment.RequestFilterArguments args;
        try {
            args = new TabHostFragment.RequestFilterArguments("client_id", String.valueOf(getClient().getId()));
        } catch (ClientSummeryException e) {
            args = new TabHostFragment.RequestFilterArguments();
        }
        return args;
    }

    /**
     * The client and the process id are stored separately, so a missing client is only reported
     * and the process id is still saved. The id goes in as a Serializable (a boxed Integer), which
     * onCreate reads back with getInt.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putSerializable(Client.class.getSimpleName(), getClient());
        } catch (ClientSummeryException e) {
            Analytics.reportException(e);
        }
        outState.putSerializable(KEY_PROCESS_ID, mProcessId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds menu items only for users with edit permission on CLIENT_INVOICING: the save item while
     * in edit mode, otherwise the delete and edit items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final Permissions permissions = UserProfileManager.getInstance().getCurrent().getPermissions();
        final boolean editPermission = permissions.getAccessPermissionByType(PermissionType.CLIENT_INVOICING).edit;
        if (editPermission) {
            if (isInEditMode()) {
                inflater.inflate(R.menu.save, menu);
            } else {
                inflater.inflate(R.menu.delete_edit, menu);
            }
        }
    }

    /**
     * On first creation the client comes from the fragment arguments; on recreation it comes from
     * the saved state, together with the process id. Both are read before the base onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mClient = (Client) getArguments().getSerializable(Client.class.getSimpleName());
        } else {
            mClient = (Client) savedInstanceState.getSerializable(Client.class.getSimpleName());
            mProcessId = savedInstanceState.getInt(KEY_PROCESS_ID);
        }
        super.onCreate(savedInstanceState);

        // Registers the inner receiver whose @Subscribe methods handle the client, address and
        // update events posted by child screens.
        addEventReciever(new ClientSummaryFragmentEventReciever());
    }

    /**
     * Returns true for the edit and delete items. It also returns true for save, unless getClient
     * throws, in which case the outer catch leaves the result false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle = false;

        try {
            int itemId = item.getItemId();
            if (itemId == R.id.action_edit) {
                try {
                    // Hands the update screen a clone of the client along with this screen's
                    // process id, so the EventClientUpdated it later posts passes the receiver's
                    // id check.
                    addFragment(UpdateClientFragment.newInstance(getClient().clone(), getProcessId()));
                } catch (WrongFragmentArgumentsException | ClientSummeryException e) {
                    Analytics.reportException(e);
                }
                isHandle = true;
            } else if (itemId == R.id.action_delete) {
                // Asks for confirmation first. Only the yes button has a callback; it starts the
                // delete request, whose result arrives in onClientDeleted or onError.
                new SimpleDialog.SimpleDialogBuilder(getActivity())
                        .message(getString(R.string.are_you_sure_you_want_to_delete_this_contact))
                        .buttons(new SimpleDialogButton[]{
                                new SimpleDialogButton.Builder()
                                        .title(getString(R.string.yes))
                                        .callback(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    getClientService().startRequestDelete(getClient());
                                                    showProgress(true);
                                                } catch (ClientSummeryException e) {
                                                    Log.e(TAG, "ClientSummeryException", e);
                                                }
                                            }
                                        })
                                        .build(),
                                new SimpleDialogButton.Builder()
                                        .title(getString(R.string.no))
                                        .build()
                        }).display();
                isHandle = true;
            } else if (itemId == R.id.action_save) {
                // Progress is shown before the request; onClientUploaded or onError hides it
                // again.
                showProgress(true);
                getClientService().startRequestSaveClient(getClient());
                isHandle = true;
            }
        } catch (ClientSummeryException e) {
            Analytics.reportException(e);
        }

        return isHandle;
    }

    @Override
    protected final Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    @Override
    public void onClientsListUpdated(ArrayList<Client> items) {

    }

    /**
     * Posts the upload event with this process id, hides progress and leaves the screen. The
     * fragment's own receiver also gets the event and redraws if the client ids match.
     */
    @Override
    public void onClientUploaded(Client client) {
        getBus().post(new EventClientUploaded(this, client, getProcessId()));
        showProgress(false);
        popBackStack();
    }

    @Override
    public void onDefaultClientFetched(Client item) {

    }

    /**
     * Result of startRequestFullClient. It replaces the stub client with the full one, redraws the
     * screen and title, and only then requests account info for the client's id, completing the
     * two-step chain.
     */
    @Override
    public void onClientFetched(Client client) {
        this.mClient = client;
        refreshView();
        refreshActionBar();
        try {
            getAccountService().startRequestFetchAccountInfo(getClient().getId());
        } catch (ClientSummeryException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    public void onClientCreated(Client client) {

    }

    @Override
    public void onNextClientBatchFetched(ResponseList<Client> items) {

    }

    @Override
    public void onNewClientListFetched(ResponseList<Client> items) {

    }

    /**
     * Leaves the screen and announces the deleted client through an EventClientDeleted whose
     * source is this fragment.
     */
    @Override
    public void onClientDeleted(Client client) {
        popBackStack();
        getBus().post(new EventClientDeleted(client));
    }

    /**
     * After the base class handles the error, progress is hidden, which ends any save, delete or
     * fetch in flight.
     */
    @Override
    public void onError(@NonNull ResponseInfo resApi, @Nullable String s) {
        super.onError(resApi, s);
        showProgress(false);
    }

    /**
     * Lazily creates the service once, with this fragment as its delegate and the current activity
     * as its context.
     */
    public ClientService getClientService() {
        if (clientService == null) {
            clientService = ClientService.createForDelegate(this, getActivity());
        }
        return clientService;
    }

    public CurrentTab getCurrentTab() {
        if (mCurrentTab == null) {
            mCurrentTab = CurrentTab.getDefault();
        }
        return mCurrentTab;
    }

    /**
     * Changing the tab immediately updates container visibility and button backgrounds through
     * refreshTab.
     */
    public void setCurrentTab(CurrentTab currentTab) {
        this.mCurrentTab = currentTab;
        refreshTab();
    }

    /**
     * The single accessor for the client. It throws ClientSummeryException when no client is held,
     * so every caller must either catch or propagate it.
     */
    @NonNull
    public Client getClient() throws ClientSummeryException {
        if (mClient == null) {
            throw new ClientSummeryException("client is not set");
        }
        return mClient;
    }

    /**
     * Creates a flow id from FragmentHandler on first call and then keeps returning it; a restored
     * non-zero id is reused as is.
     */
    public int getProcessId() {
        if (mProcessId == 0) {
            mProcessId = FragmentHandler.createFlowId();
        }
        return mProcessId;
    }

    /**
     * Rebuilds the options menu on resume so that it reflects the current edit mode, for example
     * after returning from a child screen.
     */
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        invalidateOptionsMenu();
    }

    /**
     * Falls back to an empty title when no client is held.
     */
    @Override
    public String getActionBarTitle() {
        String s = "";
        try {
            s = getClient().getName();
        } catch (ClientSummeryException e) {
            // ignore
        }
        return s;
    }

    /**
     * The order matters. The detail texts are bound before refreshView, the containers before
     * refreshContacts and refreshAddresses, and the tab buttons before refreshTab, which
     * dereferences them; the base call stays last.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        this.txtCompanyName = (TextView) view.findViewById(R.id.txtCompanyName);
        this.txtCompanyDetails = (TextView) view.findViewById(R.id.txtCompanyDetails);
        this.mFloatingActionsMenu = (FloatingActionsMenu) view.findViewById(R.id.multiple_actions);
        View wrapperCompanyDetails = view.findViewById(R.id.wrapperCompanyDetails);
        if (wrapperCompanyDetails != null) {
            wrapperCompanyDetails.setOnClickListener(this);
        }
        refreshView();
        // The add buttons depend on two flags: the add right on CLIENT_INVOICING and whether the
        // INVOICING_AND_OFFERING feature is enabled. Both are passed to SIUIHandler.
        final Permissions permissions = UserProfileManager.getInstance().getCurrent().getPermissions();
        final boolean addPermissions = permissions.getAccessPermissionByType(PermissionType.CLIENT_INVOICING).add;
        final boolean enabled = permissions.getFeatureByType(FeatureType.INVOICING_AND_OFFERING);
        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.action_add_contact, enabled, addPermissions, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so that a create screen is not added twice, then
                // collapses the floating menu.
                if (!UIHandler.isDoubleClick()) {
                    startActionAddContact();
                    if (mFloatingActionsMenu != null) {
                        mFloatingActionsMenu.collapse();
                    }
                }
            }
        });
        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.action_add_address, enabled, addPermissions, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UIHandler.isDoubleClick()) {
                    startActionAddAddress();
                    if (mFloatingActionsMenu != null) {
                        mFloatingActionsMenu.collapse();
                    }
                }
            }
        });
        // Without add permission, the whole floating menu is hidden, whatever the feature flag
        // says.
        if (!addPermissions && mFloatingActionsMenu != null) {
            mFloatingActionsMenu.setVisibility(View.GONE);
        }
        this.containerContacts = (LinearLayout) view.findViewById(R.id.containerContacts);
        this.containerAddresses = (LinearLayout) view.findViewById(R.id.containerAddresses);
        refreshContacts();
        refreshAddresses();
        this.btnContacts = (Button) view.findViewById(R.id.btnContacts);
        btnContacts.setOnClickListener(this);
        this.btnAddresses = (Button) view.findViewById(R.id.btnAddresses);
        btnAddresses.setOnClickListener(this);
        this.btnDocuments = (Button) view.findViewById(R.id.btnPager);
        btnDocuments.setOnClickListener(this);
        // Applies the current tab, which is DOCUMENTS unless setCurrentTab already ran.
        refreshTab();
        // keep at end
        super.onViewCreated(view, savedInstanceState);
    }

    protected void refreshView() {
        try {
            Client client = getClient();
            if (this.txtCompanyName != null) {
                this.txtCompanyName.setText(client.getName());
            }
            if (this.txtCompanyDetails != null) {
                String text = "";
                // addition
                if (isGoodString(client.getAddition())) {
                    text += client.getAddition() + "\n";
                }
                // email
                text += isGoodString(client.getEmail()) ? client.getEmail() + ",\n" : "";
                // website
                text += isGoodString(client.getWebsite()) ? client.getWebsite() + ",\n" : "";
                // phone
                text += isGoodString(client.getPhone()) ? "t:" + client.getPhone() : "";
                // separate
                text += isGoodString(client.getPhone()) && isGoodString(client.getFax()) ? ", " : "";
                // fax
                text += isGoodString(client.getFax()) ? "f:" + client.getFax() : "";
                this.txtCompanyDetails.setText(text);
            }
        } catch (ClientSummeryException e) {
            Analytics.reportException(e);
        }
    }

    /**
     * Clears the address list and adds one row per address of the client. The main address is
     * drawn bold, the icon opens the address in a maps app, and the text opens the address update
     * screen.
     */
    protected void refreshAddresses() {
        try {
            if (this.containerAddresses != null) {
                containerAddresses.removeAllViews();
            }
            for (final SIAddress address : getClient().getAddresses()) {
                boolean isMainAddress = getClient().getMainAddressId() == address.getId();
                View viewAddress = LayoutInflater.from(getActivity()).inflate(R.layout.row_simple_icon, containerContacts, false);
                final ImageView imageView = (ImageView) viewAddress.findViewById(R.id.imageView);
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.ic_marker_location);
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Builds a one-line query in the form "street [street2] [number], code
                            // city, country". For example, "Main St", number "5", code "1000",
                            // city "Town" and country "Land" give "Main St 5, 1000 Town, Land".
                            String out = "";
                            out += address.getStreet();
                            String street2 = address.getStreet2();
                            out += isGoodString(street2) ? " " + street2 : "";
                            String number = address.getStreetNumber();
                            out += isGoodString(number) ? " " + number : "";
                            out += ", ";
                            out += address.getCode();
                            out += " ";
                            out += address.getCity();
                            out += ", ";
                            out += address.getCountryAsText();
                            // all the address
                            Log.d(TAG, "address=" + out);
                            // When no app can handle the geo intent, a toast is shown instead of
                            // letting the exception escape.
                            try {
                                startActivity(viewOnMap(out));
                            } catch (ActivityNotFoundException e) {
                                showToast(R.string.google_maps_not_installed);
                            }
                        }
                    });
                }
                TextView front = (TextView) viewAddress.findViewById(R.id.front);
                if (front != null) {
                    if (isMainAddress) {
                        front.setTypeface(null, Typeface.BOLD);
                    }
                    front.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                addFragment(SummaryUpdateAddressFragment.newInstance(getClient(), address, getProcessId()));
                            } catch (WrongFragmentArgumentsException | ClientSummeryException e) {
                                Log.e(TAG, "WrongFragmentArgumentsException | ClientSummeryException", e);
                            }
                        }
                    });
                    front.setText(address.getInReadableFormat());
                    containerAddresses.addView(viewAddress);
                }
            }
        } catch (ClientSummeryException e) {
            Analytics.reportException(e);
        }
    }

    /**
     * Wraps the address in a geo URI with 0,0 coordinates and a URL-encoded query, so "Main St 5"
     * becomes "q=Main+St+5".
     */
    public Intent viewOnMap(String address) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("geo:0,0?q=%s",
                        URLEncoder.encode(address))));
    }

    /**
     * Clears the contact list and adds one row per sanitized contact of the client. The main
     * contact is drawn bold, the info icon offers call and email actions, and the text opens the
     * contact update screen.
     */
    protected void refreshContacts() {
        if (this.containerContacts != null) {
            containerContacts.removeAllViews();
        }
        try {
            Client client = getClient();
            for (final SIContact contact : client.getContactsSanitized()) {
                boolean isMainContact = client.getMainContactId() == contact.getId();
                View viewContact = LayoutInflater.from(getActivity()).inflate(R.layout.row_simple_icon, containerContacts, false);
                final ImageView imageView = (ImageView) viewContact.findViewById(R.id.imageView);
                imageView.setImageResource(R.drawable.ic_info);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pop up to choose an action
                        java.util.List<Optionable> options = new ArrayList<>();
                        String phone = contact.getPhone();
                        if (isGoodString(phone)) {
                            options.add(new AnOption(AnOption.Which.PHONE, contact,
                                    getString(R.string.call) + ": " + phone));
                        }
                        String email = contact.getEmail();
                        if (isGoodString(email)) {
                            options.add(new AnOption(AnOption.Which.MAIL, contact,
                                    getString(R.string.send_email) + ": " + email));
                        }
                        // action
                        if (options.size() != 0) {
                            DialogHandler.showListDialog(SIDialogMaker.cretate().getListDialog(getActivity()), getActivity(), R
                                            .string.choose_action,
                                    options.toArray(new Optionable[options.size()]),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Reads the chosen AnOption from the clicked view's
                                            // tag and the contact back from the option's tag. It
                                            // then dispatches on PHONE or MAIL using the contact's
                                            // own phone or email field.
                                            Object tag = v.getTag();
                                            if (tag != null && tag instanceof AnOption) {
                                                AnOption anOptions = (AnOption) tag;
                                                Object opt = anOptions.getTag();
                                                if (opt instanceof SIContact) {
                                                    SIContact c = (SIContact) opt;
                                                    switch (anOptions.getWhich()) {
                                                        case MAIL:
                                                            onEmailClicked(c.email);
                                                            break;
                                                        case PHONE:
                                                            onPhoneClicked(c.phone);
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
                TextView front = (TextView) viewContact.findViewById(R.id.front);
                if (front != null) {
                    if (isMainContact) {
                        front.setTypeface(null, Typeface.BOLD);
                    }
                    front.setText(contact.getInReadableFormat());
                    containerContacts.addView(viewContact);
                    front.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                addFragment(UpdateContactFragment.newInstance(getClient(), contact, getProcessId()));
                            } catch (WrongFragmentArgumentsException | ClientSummeryException e) {
                                Analytics.reportException(e);
                            }
                        }
                    });
                }
            }
        } catch (ClientSummeryException e) {
            Analytics.reportException(e);
        }
    }

    /**
     * Dispatches clicks from the details wrapper, the two tagged back buttons and the three tab
     * buttons. A missing client, thrown by the back-button handlers, is reported rather than
     * rethrown.
     */
    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.wrapperCompanyDetails) {
                onWrapperCompanyDetailsClicked();
            } else if (id == R.id.txtBackButtonSecond) {
                onTxtBackButtonSecondClicked(v);
            } else if (id == R.id.txtBackButtonFirst) {
                onTxtBackButtonFirstClicked(v);
            } else if (id == R.id.btnPager) {
                setCurrentTab(CurrentTab.DOCUMENTS);
            } else if (id == R.id.btnContacts) {
                setCurrentTab(CurrentTab.CONTACTS);
            } else if (id == R.id.btnAddresses) {
                setCurrentTab(CurrentTab.ADDRESSES);
            }
        } catch (ClientSummeryException e) {
            Analytics.reportException(e);
        }
    }

    /**
     * Offers a dialog with one button per email, website and phone that the client has. When none
     * is present, the dialog is still shown with an empty button array.
     */
    private void onWrapperCompanyDetailsClicked() {
        if (mClient != null) {
            final VerticalButtonDialog.VerticalButtonDialogBuilder builder = new VerticalButtonDialog.VerticalButtonDialogBuilder(getActivity());
            builder.title(getString(R.string.customer_details_dialog_contact_title));
            final List<SimpleDialogButton> buttons = new ArrayList<>();
            if (mClient.hasEmail()) {
                buttons.add(new SimpleDialogButton.Builder().callback(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEmailClicked();
                    }
                }).title(getString(R.string.client_summary_button_email, mClient.getEmail())).build());
            }
            if (mClient.hasWebsite()) {
                buttons.add(new SimpleDialogButton.Builder().callback(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onWebsiteClicked();
                    }
                }).title(getString(R.string.client_summary_button_website, mClient.getWebsite())).build());
            }
            if (mClient.hasPhone()) {
                buttons.add(new SimpleDialogButton.Builder().callback(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhoneClicked();
                    }
                }).title(getString(R.string.client_summary_button_dial, mClient.getPhone())).build());
            }
            builder.buttons(buttons.toArray(new SimpleDialogButton[buttons.size()]));
            builder.display();
        }
    }

    /**
     * The stored website is normalized by StringHandler before being parsed into a URI for
     * ACTION_VIEW.
     */
    private void onWebsiteClicked() {
        if (mClient != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(StringHandler.convertToValidWebsiteAddress(mClient.getWebsite())));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast(R.string.could_not_open_website);
            }
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in, without placing the call.
     */
    private void onPhoneClicked() {
        if (mClient != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mClient.getPhone()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast(R.string.no_app_to_handle_phone_calls);
            }
        }
    }

    /**
     * EXTRA_EMAIL takes an array of recipients; the chooser lets the user pick the mail app.
     */
    private void onEmailClicked() {
        if (mClient != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mClient.getEmail()});
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
            } catch (ActivityNotFoundException e) {
                showToast(R.string.no_app_to_handle_phone_calls);
            }
        }
    }

    /**
     * Opens the update screen for the address or contact stored in the clicked view's tag. In the
     * contact branch, a missing client propagates to onClick's catch instead of being handled
     * here.
     */
    protected void onTxtBackButtonSecondClicked(View v) throws ClientSummeryException {
        Object tag = v.getTag();
        if (tag instanceof SIAddress) {
            try {
                addFragment(UpdateAddressFragment.newInstance(getClient(), (SIAddress) tag, getProcessId()));
            } catch (WrongFragmentArgumentsException | ClientSummeryException e) {
                Analytics.reportException(e);
            }
        } else if (tag instanceof SIContact) {
            try {
                addFragment(UpdateContactFragment.newInstance(getClient(), (SIContact) tag, getProcessId()));
            } catch (WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        }
    }

    /**
     * Removes the tagged address or contact from the held client and redraws only that list. No
     * request is sent from here.
     */
    protected void onTxtBackButtonFirstClicked(View v) throws ClientSummeryException {
        Object tag = v.getTag();
        if (tag instanceof SIAddress) {
            getClient().removeAddress((SIAddress) tag);
            refreshAddresses();
        } else if (tag instanceof SIContact) {
            getClient().removeContact((SIContact) tag);
            refreshContacts();
        }
    }

    /**
     * Shows the container that belongs to the current tab and marks its button as selected. The
     * account overview is only toggled when it is not INVISIBLE, so an INVISIBLE overview keeps
     * that state on every tab.
     */
    private void refreshTab() {
        switch (getCurrentTab()) {
            case CONTACTS:
                if (this.containerContacts != null) {
                    this.containerContacts.setVisibility(View.VISIBLE);
                }
                if (this.containerAddresses != null) {
                    this.containerAddresses.setVisibility(View.GONE);
                }
                if (this.containerAccountOverview != null && containerAccountOverview.getVisibility() != View.INVISIBLE) {
                    this.containerAccountOverview.setVisibility(View.GONE);
                }
                setUnselected(this.btnAddresses);
                setUnselected(this.btnDocuments);
                setSelected(this.btnContacts);
                break;
            case ADDRESSES:
                if (this.containerAddresses != null) {
                    this.containerAddresses.setVisibility(View.VISIBLE);
                }
                if (this.containerAccountOverview != null && containerAccountOverview.getVisibility() != View.INVISIBLE) {
                    this.containerAccountOverview.setVisibility(View.GONE);
                }
                if (this.containerContacts != null) {
                    this.containerContacts.setVisibility(View.GONE);
                }
                setUnselected(this.btnContacts);
                setUnselected(this.btnDocuments);
                setSelected(this.btnAddresses);
                break;
            case DOCUMENTS:
                if (this.containerAddresses != null) {
                    this.containerAddresses.setVisibility(View.GONE);
                }
                if (this.containerContacts != null) {
                    this.containerContacts.setVisibility(View.GONE);
                }
                if (this.containerAccountOverview != null && containerAccountOverview.getVisibility() != View.INVISIBLE) {
                    this.containerAccountOverview.setVisibility(View.VISIBLE);
                }
                setUnselected(this.btnContacts);
                setUnselected(this.btnAddresses);
                setSelected(this.btnDocuments);
                break;
        }
    }

    /**
     * Button padding is reapplied after changing the background, because setting a background
     * resource can replace the padding with the drawable's own padding.
     */
    private void setSelected(Button button) {
        button.setBackgroundResource(R.drawable.tab_indicator_selected);
        refreshPaddings(button);
    }


    private void setUnselected(Button button) {
        button.setBackgroundResource(R.drawable.tab_indicator);
        refreshPaddings(button);
    }

    private void refreshPaddings(Button button) {
        button.setPadding(10, 10, 10, 10);
    }

    /**
     * A client without a name is treated as a stub, so it is fetched in full first and
     * onClientFetched then requests account info. A named client goes straight to the account
     * request.
     */
    @Override
    protected void startRequestFetchAccountInfo() {
        try {
            Client client = getClient();
            if (!isGoodString(client.getName())) {
                // hydrate client
                showProgress(true);
                getClientService().startRequestFullClient(client);
            } else {
                try {
                    showProgress(true);
                    getAccountService().startRequestFetchAccountInfo(getClient().getId());
                } catch (ClientSummeryException e) {
                    Analytics.reportException(e);
                }
            }
        } catch (ClientSummeryException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_customer_summary, container, false);
    }

    /**
     * Pre-sets a new address's country from the app environment before opening the create screen
     * under this process id.
     */
    private void startActionAddAddress() {
        try {
            SIAddress address = new SIAddress();
            address.setCountry(SICountryService.fromKey(AppEnvironment.getEnvironmentCountry().getKey()));
            addFragment(CreateAddressFragment.newInstance(getClient(), address, getProcessId()));
        } catch (WrongFragmentArgumentsException | ClientSummeryException e) {
            Analytics.reportException(e);
        }
    }

    /**
     * Opens the create screen with an empty contact and this process id, so the creation event
     * passes the receiver's id check.
     */
    private void startActionAddContact() {
        try {
            addFragment(CreateContactFragment.newInstance(getClient(), new SIContact(), getProcessId()));
        } catch (WrongFragmentArgumentsException | ClientSummeryException e) {
            Analytics.reportException(e);
        }
    }

    /**
     * Variant for a contact row that takes the recipient explicitly instead of reading the held
     * client.
     */
    protected void onEmailClicked(String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
        } catch (ActivityNotFoundException e) {
            showToast(R.string.no_app_to_handle_phone_calls);
        }
    }


    /**
     * Variant for a contact row that dials the given number instead of the held client's phone.
     */
    private void onPhoneClicked(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(R.string.no_app_to_handle_phone_calls);
        }
    }


    /**
     * Thrown by getClient when no client is held. Every caller in this class catches it and either
     * reports it to Analytics or logs it.
     */
    private class ClientSummeryException extends BaseException {
        public ClientSummeryException(String s) {
            super(s);
        }
    }

    /**
     * EventBase notification indicates customer deleted.
     */
    public class EventClientDeleted extends EventBase {
        public final Client client;

        public EventClientDeleted(Client client) {
            super(ClientSummaryFragment.this);
            this.client = client;
        }
    }

    /**
     * The three tabs. DOCUMENTS is the default, and next cycles CONTACTS to ADDRESSES to DOCUMENTS
     * and back to CONTACTS.
     */
    enum CurrentTab implements Serializable {
        DOCUMENTS,
        CONTACTS,
        ADDRESSES;

        public static CurrentTab getDefault() {
            return DOCUMENTS;
        }


        public CurrentTab next() {
            CurrentTab tab;
            switch (this) {
                case CONTACTS:
                    tab = ADDRESSES;
                    break;
                case ADDRESSES:
                    tab = DOCUMENTS;
                    break;
                case DOCUMENTS:
                    tab = CONTACTS;
                    break;
                default:
                    throw new IllegalArgumentException("no such tab should exist");
            }
            return tab;
        }
    }

    /**
     * Subscriber object registered in onCreate. Each handler except the upload handler acts only
     * when the event's flow or session id equals this fragment's process id.
     */
    private class ClientSummaryFragmentEventReciever {

        /**
         * Listen on confirmation that Client was uploaded
         */
        @Subscribe
        public void onEventClientUploaded(EventClientUploaded event) {
            try {
                // The upload event is matched by client id rather than process id, so an upload of
                // the same client from another flow also redraws this screen.
                if (event.getClient().getId() == ClientSummaryFragment.this.getClient().getId()) {
                    refreshContacts();
                    refreshAddresses();
                    refreshView();
                }
            } catch (ClientSummeryException e) {
                Analytics.reportException(e);
            }
        }

        /**
         * Listen on confirmation that Address was created
         */
        @Subscribe
        public void onEventAddressCreated(EditAddressFragment.EventAddressCreated event) {
            refresh(event.getFlowId(), event.getClient());
        }

        /**
         * Listen on confirmation that Address was updated
         */
        @Subscribe
        public void onEventAddressUpdated(EditAddressFragment.EventAddressUpdated event) {
            refresh(event.getFlowId(), event.getClient());
        }

        /**
         * Listen when there is a new changes for the Client's Address
         */
        @Subscribe
        public void onEventClientAddressChanged(EventClientAddressChanged event) {
            // Drops the given address from the held client, leaves edit mode and redraws
            // everything.
            if (getProcessId() == event.getFlowId() && mClient != null) {
                mClient.removeAddress(event.getAddress());
                ClientSummaryFragment.this.isInEditMode(false);
                ClientSummaryFragment.this.invalidateOptionsMenu();
                ClientSummaryFragment.this.refreshAddresses();
                ClientSummaryFragment.this.refreshContacts();
                ClientSummaryFragment.this.refreshView();
            }
        }

        @Subscribe
        public void onEventClientUpdated(UpdateClientFragment.EventClientUpdated event) {
            // Takes the updated client from the update screen, leaves edit mode and redraws; the
            // menu goes back to delete and edit.
            if (getProcessId() == event.getSessionId()) {
                mClient = event.getClient();
                ClientSummaryFragment.this.isInEditMode(false);
                ClientSummaryFragment.this.invalidateOptionsMenu();
                ClientSummaryFragment.this.refreshAddresses();
                ClientSummaryFragment.this.refreshContacts();
                ClientSummaryFragment.this.refreshView();
            }
        }

        /**
         * Listen when there is a new changes for the Client
         */
        @Subscribe
        public void onEventClientChanged(EventClientChanged event) {
            refresh(event.getSessionId(), event.getClient());
        }

        /**
         * Shared by the address and client change events. It replaces the client and enters edit
         * mode, so the rebuilt menu shows save, which uploads the client through
         * startRequestSaveClient and onClientUploaded.
         */
        private void refresh(int sessionId, Client client) {
            if (getProcessId() == sessionId) {
                mClient = client;
                ClientSummaryFragment.this.isInEditMode(true);
                ClientSummaryFragment.this.invalidateOptionsMenu();
                ClientSummaryFragment.this.refreshAddresses();
                ClientSummaryFragment.this.refreshContacts();
                ClientSummaryFragment.this.refreshView();
            }
        }
    }
}
