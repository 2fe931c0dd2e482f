/*
 * Base screen for editing a document's client, with rows for name, language, address and contact.
 * On first view it asks ClientService for the client list, shows progress and blocks row taps
 * until onClientsListUpdated or onError arrives. A tap opens a sub-fragment with the same document
 * and flow id. Their bus events come back through the inner receiver, which takes only events with
 * a matching flow id, replaces the held document and redraws. Back posts
 * EventDocumentClientChanged; subclasses only supply the text shown when no client is set.
 */
package ch.ls.si.view.document.edit.client;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EditorFragment;
import ch.ls.core.model.Contact;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Client;
import ch.ls.si.model.SIAddress;
import ch.ls.si.model.SIContact;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.client.content.EditDocumentSelectClientAddressOptionFragment;
import ch.ls.si.view.document.edit.client.content.EditDocumentSelectClientContactOptionFragment;
import ch.ls.si.view.document.edit.client.content.EditDocumentSelectClientFragment;
import ch.ls.si.view.document.edit.client.content.EditDocumentSelectClientLanguageOptionFragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public abstract class EditDocumentClientFragment extends EditorFragment implements View.OnClickListener, ClientService.ClientServicable {

    private final static String KEY_DOCUMENT = "KEY_DOCUMENT";

    private final static String KEY_CLIENTS = "KEY_CLIENTS";

    private final static String KEY_FLOW_ID = "KEY_FLOW_ID";

    private SIDocument mDocument;

    private boolean mIsRunning;

    private ClientService mClientService;

    private View llAddressWrapper, llContactWrapper;
    private View spacerAddress, spacerContact;
    private TextView txtLanguageValue;
    private TextView txtContactValue;
    private TextView txtAddressValue;
    protected TextView txtNameValue;
    private int mFlowId;

    private ArrayList<Client> mClients;


    /**
     * Shared by the subclass factories. If it throws, setArguments is never called and the
     * fragment has no arguments.
     */
    protected static void setupBundle(SIDocument document, int flowId, EditDocumentClientFragment fragment) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (document == null || fragment == null)
            throw new WrongFragmentArgumentsException("args or fragment can not be null");

        if (flowId == 0)
            throw new FlowIdNotSetException("flow id must not be zero");

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DOCUMENT, document);
        bundle.putInt(KEY_FLOW_ID, flowId);
        fragment.setArguments(bundle);
    }

    public SIDocument getDocument() {
        return mDocument;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_DOCUMENT, mDocument);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        // The client list is saved too, so after recreation onViewCreated finds mClients non-null
        // and skips a new download. A list that was still null when saved stays null, and the
        // fetch starts again.
        outState.putSerializable(KEY_CLIENTS, mClients);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KEY_CLIENTS is never put into the arguments, so on first creation mClients stays null
        // and onViewCreated starts the fetch.
        if (savedInstanceState == null) {
            mDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        } else {
            mDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
            mClients = (ArrayList<Client>) savedInstanceState.getSerializable(KEY_CLIENTS);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        }
        // Hands over the flow-id-filtered handlers defined below, so selections made in the
        // sub-fragments can reach this screen.
        addEventReciever(new EditDocumentClientFragmentEventReciever());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_document_client_inline, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view);

        // With saved state but no list, the request restarts without setting the running flag or
        // the progress indicator, so rows stay tappable during that fetch.
        if (mClients == null) {
            if (savedInstanceState == null) {
                isRunning(true);
                showProgress(true);
            }
            getClientService().startRequestClientsList();
        }
    }

    @Override
    public void onError(@NonNull ResponseInfo resApi, @Nullable String res) {
        super.onError(resApi, res);
        showProgress(false);
        isRunning(false);
        refreshUI();
    }

    private void isRunning(boolean b) {
        mIsRunning = b;
    }

    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.edit_document_client_screen_actionbar_title);
    }

    /**
     * Must run before refreshUI, which assumes these views are non-null.
     */
    protected void setupUI(View view) {

        txtNameValue = (TextView) view.findViewById(R.id.txtNameValue);
        txtLanguageValue = (TextView) view.findViewById(R.id.txtLanguageValue);

        llAddressWrapper = view.findViewById(R.id.llAddressWrapper);
        llAddressWrapper.setOnClickListener(this);

        txtAddressValue = (TextView) view.findViewById(R.id.txtAddressValue);

        llContactWrapper = view.findViewById(R.id.llContactWrapper);
        llContactWrapper.setOnClickListener(this);

        txtContactValue = (TextView) view.findViewById(R.id.txtContactValue);

        spacerAddress = view.findViewById(R.id.spacerAddress);
        spacerContact = view.findViewById(R.id.spacerContact);

        view.findViewById(R.id.llNameWrapper).setOnClickListener(this);
        view.findViewById(R.id.llLanguageWrapper).setOnClickListener(this);

        refreshUI();
    }

    protected abstract String getPlaceholderMessage();

    /**
     * document.getClient() throws ClientNotSetException when no client is set. That branch shows
     * the subclass placeholder and hides the address and contact rows.
     */
    protected void refreshUI() {

        SIDocument document = getDocument();
        txtLanguageValue.setText(document.getLanguage().getTitle(getActivity()));

        String txt;
        try {
            // if the client is set, this extracts the client's name. If no client, then it gets cought in the exception.
            txt = document.getClient().getName();
            setContactAndAddressVisible(true);
            refreshAddressTextValue();
            refreshContactTextValue();
        } catch (ClientNotSetException e) {
            txt = getPlaceholderMessage();    // e.g. "Please select a customer", or "User is deleted"
            setContactAndAddressVisible(false);
        }

        txtNameValue.setText(txt);
    }

    /**
     * The contact spacer uses the inverted test, which gives the same visibility as the other
     * three views.
     */
    private void setContactAndAddressVisible(boolean b) {
        llAddressWrapper.setVisibility(b ? View.VISIBLE : View.GONE);
        spacerAddress.setVisibility(b ? View.VISIBLE : View.GONE);
        llContactWrapper.setVisibility(b ? View.VISIBLE : View.GONE);
        spacerContact.setVisibility(!b ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // While the first fetch is running, every tap shows only this toast and opens nothing.
        if (mIsRunning) {
            showToast(R.string.downloading_list_of_clients_please_wait);
            return;
        }

        int i = v.getId();
        if (i == R.id.llNameWrapper) {   // edit client name

            // A null list means it has not arrived or the fetch failed; an empty list means the
            // account has no clients. Each case gets its own toast.
            if (mClients == null) {
                showToast(R.string.downloading_list_of_clients_please_wait);
            } else if (mClients.size() == 0) {
                showToast(R.string.you_have_to_add_a_customer_first);
            } else {
                // A factory exception is reported to Analytics and nothing opens, so the screen
                // stays as it is.
                try {
                    addFragment(EditDocumentSelectClientFragment.newInstance(getDocument(), mClients, getFlowId()));
                } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
                    Analytics.reportException(e);
                }
            }
        } else if (i == R.id.llAddressWrapper) {   // edit client address

            try {
                addFragment(EditDocumentSelectClientAddressOptionFragment.newInstance(getDocument(), getFlowId()));
            } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                Analytics.reportException(e);
            }
        } else if (i == R.id.llContactWrapper) {  // edit client contact

            try {
                addFragment(EditDocumentSelectClientContactOptionFragment.newInstance(getDocument(), getFlowId()));
            } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                Analytics.reportException(e);
            }
        } else if (i == R.id.llLanguageWrapper) { // edit client language

            try {
                addFragment(EditDocumentSelectClientLanguageOptionFragment.newInstance(getDocument(), getFlowId()));
            } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                Analytics.reportException(e);
            }
        }
    }

    /**
     * Created once on first use, with this fragment as the delegate for the callbacks below.
     */
    public ClientService getClientService() {
        if (mClientService == null)
            mClientService = ClientService.createForDelegate(this, getActivity());
        return mClientService;
    }

    /**
     * This and the following callbacks do nothing here; only onClientsListUpdated and onError
     * change the screen.
     */
    @Override
    public void onNewClientListFetched(ResponseList<Client> cus) {
    }

    @Override
    public void onNextClientBatchFetched(ResponseList<Client> cusl) {
    }

    @Override
    public void onClientCreated(Client cus) {
    }

    @Override
    public void onDefaultClientFetched(Client cus) {
    }

    @Override
    public void onClientFetched(Client cus) {
    }

    @Override
    public void onClientUploaded(Client cus) {
    }

    @Override
    public void onClientDeleted(Client cus) {
    }

    /** called when the client-list event is finished */
    @Override
    public void onClientsListUpdated(ArrayList<Client> clients) {
        mClients = clients;  // always store, even if null

        // The flag is cleared before refreshUI so that unmatched address or contact rows read "no
        // addresses" or "no contact" rather than the downloading text.
        isRunning(false);

        // The screen is redrawn only when updateClient returns true for the new list.
        if (getDocument().updateClient(clients))
            refreshUI();  // better refresh ui

        showProgress(false);
    }

    /**
     * The first client address whose id equals the document's client address id is used. For
     * example, with address ids 3 and 5 and a document address id of 7, txt stays null and falls
     * back to the downloading text while the fetch runs, otherwise to "no addresses".
     */
    private void refreshAddressTextValue() {
        String txt = null;
        try {
            ArrayList<SIAddress> addresses = getDocument().getClient().getAddresses();
            for (SIAddress a : addresses) {
                if (a.getId() == getDocument().getClientAddressId()) {
                    txt = a.getAsText();
                    break;
                }
            }
        } catch (ClientNotSetException e) {
            txt = getString(R.string.no_addresses);
        }

        if (!StringHandler.isGoodString(txt)) {  // no matching address for the client goes here
            if (mIsRunning)
                txt = getString(R.string.edit_document_client_screen_contacts_downloading);
            else
                txt = getString(R.string.no_addresses);
        }

        txtAddressValue.setText(txt);
    }

    /**
     * Works like refreshAddressTextValue, but matches the document's client contact id and writes
     * the contact's name directly. When nothing matches, the text depends on the running flag.
     */
    private void refreshContactTextValue() {
        try {
            ArrayList<SIContact> contacts = getDocument().getClient().getContacts();
            for (Contact c : contacts) {
                if (c.getId() == getDocument().getClientContactId()) {
                    txtContactValue.setText(c.getName());
                    return;
                }
            }
        } catch (ClientNotSetException e) {
            txtContactValue.setText(getString(R.string.no_contact));
            return;
        }

        txtContactValue.setText(getString(mIsRunning ? R.string.edit_document_client_screen_contacts_downloading : R.string.no_contact));
    }

    public int getFlowId() {
        return mFlowId;
    }

    /**
     * Each handler first compares the event's flow id with this fragment's, so selections from
     * other editing flows are ignored.
     */
    private class EditDocumentClientFragmentEventReciever {

        @Subscribe
        public void onEventDocumentClientContactSelected(EditDocumentSelectClientLanguageOptionFragment.EventClientLanguageOptionSelected event) {
            if (getFlowId() == event.getFlowId())
                refreshUI(event.getDocument());
        }

        @Subscribe
        public void onEventDocumentClientContactSelected(EditDocumentSelectClientContactOptionFragment.EventDocumentClientContactSelected event) {
            if (getFlowId() == event.getFlowId())
                refreshUI(event.getDocument());
        }

        @Subscribe
        public void onEventClientSelected(EditDocumentSelectClientFragment.EventClientSelected event) {
            if (getFlowId() == event.getFlowId())
                refreshUI(event.getDocument());
        }

        @Subscribe
        public void onEventDocumentClientAddressSelected(EditDocumentSelectClientAddressOptionFragment.EventDocumentClientAddressSelected event) {
            if (getFlowId() == event.getFlowId())
                refreshUI(event.getDocument());
        }
    }

    /**
     * The event's document replaces the held one, so the next saved state and
     * EventDocumentClientChanged carry the selection.
     */
    private void refreshUI(SIDocument document) {
        mDocument = document;
        refreshUI();
    }

    /**
     * Captures the flow id and document from the enclosing fragment when it is constructed.
     */
    public class EventDocumentClientChanged extends EventBase {

        private final int flowId;
        private final SIDocument document;

        public EventDocumentClientChanged() {
            super(EditDocumentClientFragment.this);
            flowId = EditDocumentClientFragment.this.getFlowId();
            document = EditDocumentClientFragment.this.getDocument();
        }

        public int getFlowId() {
            return flowId;
        }

        public SIDocument getDocument() {
            return document;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Posted on every back press, whether or not anything changed, and before the default back
        // handling runs.
        getBus().post(new EventDocumentClientChanged());
        return super.onBackPressed();
    }
}
