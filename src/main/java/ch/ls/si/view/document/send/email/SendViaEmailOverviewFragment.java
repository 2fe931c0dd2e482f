/*
 * Lets the user configure and send a document by email. The screen shows the recipient count, a
 * texts row and two switches, all built from an EmailConfig. On first creation it requests the
 * document's full client and a default config, and the rows stay empty until
 * onDefaultEmailConfigFetched stores that config. The recipient and texts rows open child
 * fragments that edit the same config and post bus events, which EventReceiver answers by
 * refreshing the list. The save action posts the config through Retrofit. On success it posts a
 * reload event for the document's status and pops the screen.
 */
package ch.ls.si.view.document.send.email;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.fragments.OverviewFragment;
import ch.ls.core.helpers.OverviewRow;
import ch.ls.core.helpers.OverviewRowId;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.DialogHandler;
import ch.ls.core.utils.DialogMaker;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventEmailConfigChanged;
import ch.ls.si.controller.events.EventOverviewUpdated;
import ch.ls.si.controller.events.EventShouldReloadListForStatus;
import ch.ls.si.model.Client;
import ch.ls.si.model.EmailConfig;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.helpers.SwipeTabEnabled;
import ch.ls.si.model.service.EmailConfigService;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.StatusNotSetException;
import ch.ls.si.utilities.retrofit.RetrofitServiceFactory;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Overview fragment for the email configuration to send a document
 */
public final class SendViaEmailOverviewFragment extends OverviewFragment
        implements ClientService.ClientServicable,
        EmailConfigService.EmailConfigServicable {

    private static final String TAG = SendViaEmailOverviewFragment.class.getSimpleName();
   
    /**
     * The same keys serve the newInstance arguments and the saved state, so onCreate reads either
     * bundle the same way.
     */
    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    private static final String KEY_ENDPOINT = "KEY_ENDPOINT";
    private static final String KEY_EMAIL_CONFIG = "KEY_EMAIL_CONFIG";

    private SendViaEmailOptionsOverviewAdapter mAdapter;
    @Nullable private ClientService mClientService;
    /**
     * Set while a send is in flight so a second tap on save is ignored. The send callbacks clear
     * it.
     */
    private boolean mRunning;
    /**
     * Null until the default config arrives or is restored. getRows, onRowClicked and the switch
     * handler all check it.
     */
    @Nullable private EmailConfig mEmailConfig;
    @Nullable private String mEndpoint;
    @Nullable private SIDocument mSIDocument;

    @Override
    protected final Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    @Override
    public void onClientDeleted(Client client) {
        // not used
    }

    /**
     * The document is required. The endpoint may be null and is stored as given, then used for the
     * default-config request.
     */
    public static SendViaEmailOverviewFragment newInstance(SIDocument document, String endpoint) {
        if (document == null) {
            throw new IllegalArgumentException("must pass bundle");
        }

        Bundle b = new Bundle();
        b.putSerializable(KEY_DOCUMENT, document);
        b.putString(KEY_ENDPOINT, endpoint);

        SendViaEmailOverviewFragment fragment = new SendViaEmailOverviewFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // The config is saved only once it exists, so its absence in the bundle tells onCreate to
        // request the default again.
        outState.putSerializable(KEY_DOCUMENT, mSIDocument);
        if(mEmailConfig != null){
            outState.putSerializable(KEY_EMAIL_CONFIG, mEmailConfig);
        }
        outState.putString(KEY_ENDPOINT, mEndpoint);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved document and config are reused. If state was saved before the
        // default config arrived, the default config is requested again.
        if(savedInstanceState != null){
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
            mEndpoint = savedInstanceState.getString(KEY_ENDPOINT);
            Serializable ecSer = savedInstanceState.getSerializable(KEY_EMAIL_CONFIG);
            if(ecSer != null){
                mEmailConfig = (EmailConfig) ecSer;
            } else {
                showProgress(true);
                EmailConfigService.createForDelegate(this).requestDefault(mEndpoint, getDocument());
            }
        } else {
            mSIDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
            mEndpoint = getArguments().getString(KEY_ENDPOINT);

            // Progress shows before the client request. A ClientNotSetException hides it and is
            // reported, yet the config request below still runs.
            showProgress(true);
            try{
                if(mSIDocument != null){
                    Client client = mSIDocument.getClient();
                    getClientService().startRequestFullClient(client, true);
                }
            } catch (ClientNotSetException e){
                showProgress(false);
                Analytics.reportException(e);
            }

            EmailConfigService ecs = EmailConfigService.createForDelegate(this);
            ecs.requestDefault(mEndpoint, getDocument());
        }

        // Registered on both paths, so edits from child fragments refresh this list after
        // recreation too.
        addEventReciever(new EventReceiver());
    }

    /**
     * Whichever of the client and config callbacks arrives first hides the progress indicator.
     */
    @Override
    public void onClientFetched(Client client) {
        getAdapter().notifyDataSetChanged();
        showProgress(false);
    }

    @Override
    public void onDefaultClientFetched(Client item) {
        showProgress(false);
    }

    /**
     * Created lazily and then reused, so repeated calls share one service delegate.
     */
    private ClientService getClientService(){
        if(mClientService == null){
            mClientService = ClientService.createForDelegate(this, getActivity());
        }

        return mClientService;
    }

    /**
     * Always consumes back and asks for confirmation. Only the yes answer, through
     * DeleteActionHandler, leaves the screen.
     */
    @Override
    public boolean onBackPressed() {
        return startActionDelete();
    }

    @Override
    public void onDefaultEmailConfigFetched(EmailConfig defaultConfig) {
        mEmailConfig = defaultConfig;
        getAdapter().notifyDataSetChanged();
        showProgress(false);
    }

    private class SendViaEmailOptionsOverviewAdapter extends OverviewAdapter {

        @Override
        public int getViewTypeCount() {
            // Adds one view type on top of the base count, so switch rows are recycled separately
            // from the base rows.
            return super.getViewTypeCount() + 1;
        }

        @Override
        public View getView(final int position, final View row, final ViewGroup parent) {
            int type = getItemViewType(position);

            // Rows whose type equals the id of SEND_COPY_TO_ME or DOCUMENT_IN_STATUS_DRAFT get the
            // switch layout. All other rows use the base adapter's views.
            return isSwitchView(type) ? getSwitchView(position, row, parent) : super.getView(position, row, parent);
        }

        private boolean isSwitchView(final int type) {
            return type == OverviewRowId.SEND_COPY_TO_ME.id() || type == OverviewRowId.DOCUMENT_IN_STATUS_DRAFT.id();
        }

        /**
         * Follows the view-holder pattern: a new row is inflated and tagged with its holder, and a
         * recycled row reuses the holder from its tag.
         */
        protected View getSwitchView(final int position, final View row, final ViewGroup parent) {
            View view = row;
            SwitchRowHolder viewHolder = null;

            if(view == null){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.row_switch, parent, false);
                viewHolder = new SwitchRowHolder(view);
                view.setTag(viewHolder);

            } else {
                viewHolder = (SwitchRowHolder) view.getTag();
            }

            final OverviewRow data = getItem(position);

            viewHolder.txtLeftTitle.setText(getString(data.title));
            viewHolder.switchView.setChecked(data.boolVal);
            // A fresh listener bound to this row's data replaces the one from the row's previous
            // item, so toggling writes to the right setting.
            viewHolder.switchView.setOnCheckedChangeListener(new CheckedChangeHandler(data));

            return view;
        }

        public class SwitchRowHolder {

            public TextView txtLeftTitle;
            public Switch switchView;

            public SwitchRowHolder(View row) {
                this.txtLeftTitle = (TextView) row.findViewById(R.id.txtLeftTitle);
                this.switchView = (Switch) row.findViewById(R.id.switchView);
            }
        }

        private class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {

            @Nullable private OverviewRow _data;

            /**
             * @param data nullable
             */
            public CheckedChangeHandler(final @Nullable OverviewRow data) {
                this._data = data;
            }

            /**
             * Does nothing until a config exists. The row type picks the field: SEND_COPY_TO_ME
             * sets sendCopyToMe, DOCUMENT_IN_STATUS_DRAFT sets changeToSent, and other types
             * change nothing. The refresh afterwards rebuilds the rows from the config.
             */
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                EmailConfig conf = getEmailConfig();

                if (_data == null || conf == null) {
                    return;
                }

                switch (_data.type) {
                    case SEND_COPY_TO_ME :
                        conf.sendCopyToMe = isChecked;
                        break;
                    case DOCUMENT_IN_STATUS_DRAFT :
                        conf.changeToSent = isChecked;
                        break;
                }

                getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * The yes action of the discard dialog. Popping the back stack drops the unsent config with
     * this fragment.
     */
    private class DeleteActionHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            popBackStack();
        }
    }

    public class EventReceiver {

        @Subscribe
        public void onEventOverviewUpdated(EventOverviewUpdated event) {

            // Refreshes only when the updated entity equals the document's client. A document
            // without a client is reported.
            try {
                if (event.entity.equals(getDocument().getClient()))
                    getAdapter().notifyDataSetChanged();
            } catch (ClientNotSetException e) {
                Analytics.reportException(e);
            }
        }

        @Subscribe
        public void onEventSendViaEmailConfigChanged(EventEmailConfigChanged event) {
            // Only changes to the config this screen shows trigger a refresh, compared with
            // equals.
            if (event.config.equals(getEmailConfig())) {
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * A Responsable callback whose onResult mirrors onSendViaEmailResponseSuccess, except that a
     * missing or non-SwipeTabEnabled status returns without hiding progress or leaving.
     */
    private class OnSubmitEmailConfigHandler implements Responsable {

        @Override
        public void onResult(ResponseInfo resApi, final String text) {
            mRunning = false;

            if (getActivity() == null || mSIDocument == null)
                return;

            SwipeTabEnabled status;
            try {
                status = (SwipeTabEnabled) mSIDocument.getStatus();
            } catch (StatusNotSetException | ClassCastException exeption) {
               return;
            }

            if (mEmailConfig != null && mEmailConfig.changeToSent) {
                status.getStatusSend().shouldReloadList(true);
                status.shouldReloadList(true);
            }

            getBus().post(new EventShouldReloadListForStatus(this, status));
            showProgress(false);
            popBackStack();
        }

        @Override
        public void onError(ResponseInfo resApi, final String text) {
            mRunning = false;
            // Errors are passed to the fragment's own onError before progress is hidden.
            SendViaEmailOverviewFragment.this.onError(resApi, text);
            showProgress(false);
        }

        @Override
        public void onCancelled(ResponseInfo resApi) {
            mRunning = false;
            showProgress(false);
        }
    }

    /**
     * Clears the guard first, so the user can retry. When the fragment is detached it skips the UI
     * work.
     */
    private void onSendViaEmailResponseFail() {
        mRunning = false;
        if (getActivity() == null)
            return;
        showProgress(false);
        showToast(getString(R.string.something_went_wrong));
    }

    private void onSendViaEmailResponseSuccess() {
        // The guard is cleared first, so the early returns still permit another send. When the
        // fragment is detached or the document is missing, the method returns without hiding
        // progress or leaving the screen. A missing or non-SwipeTabEnabled status hides progress
        // and leaves the screen without posting the reload event.
        mRunning = false;

        if (getActivity() == null || mSIDocument == null)
            return;

        SwipeTabEnabled status;
        try {
            status = (SwipeTabEnabled) mSIDocument.getStatus();
        } catch (StatusNotSetException | ClassCastException exeption) {
            showProgress(false);
            popBackStack();
            return;
        }

        // When the user chose to update the status after sending, both the sent-status list and
        // the current-status list are flagged for reload before the event goes out.
        if (mEmailConfig != null && mEmailConfig.changeToSent) {
            status.getStatusSend().shouldReloadList(true);
            status.shouldReloadList(true);
        }

        getBus().post(new EventShouldReloadListForStatus(this, status));
        showProgress(false);
        popBackStack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for a save tap while a send is running, so that tap is swallowed without
        // calling super.
        boolean handled = true;
        if (item.getItemId() == R.id.action_save) {
                if(!mRunning) {
                    mRunning = true;
                    showProgress(true);

                    EmailConfig config = getEmailConfig();
                    SendViaEmailPayload payload = new SendViaEmailPayload(config);

                    // Arguments bind by @Path name. The SALT configuration value fills {override},
                    // the session token fills {token}, the default locale's language code (for
                    // example "de") fills {language}, and the document id fills {id}.
                    RetrofitServiceFactory
                        .create(EmailServiceRetrofit.class)
                        .sendEmail(
                                (String) ProjectConfiguration.get("SALT"),
                                UserProfileManager.getToken(),
                                Locale.getDefault().getLanguage(),
                                getDocument().getId(), payload
                        )
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBoolean>() {
                            @Override
                            public void call(ResponseBoolean responseBoolean) {
                                onSendViaEmailResponseSuccess();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onSendViaEmailResponseFail();
                            }
                        });

                    handled = super.onOptionsItemSelected(item);
                }
        } else {
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Supplies the action_save item that onOptionsItemSelected turns into a send.
        inflater.inflate(R.menu.save, menu);
    }

    private EmailConfig getEmailConfig() {
        return mEmailConfig;
    }

    /**
     * A failure to build the dialog is only reported. True is still returned, so back stays
     * consumed and the screen remains open.
     */
    private boolean startActionDelete(){
        String msg = getString(R.string.all_data_will_be_lost);
        try{
            DialogHandler.showYesNoDialog(
                    SIDialogMaker.cretate().getDialog(getActivity()), getActivity(), msg,
                    new DeleteActionHandler(), null
            );
        } catch (DialogMaker.DialogMakerException dialogMakerException){
            Analytics.reportException(dialogMakerException);
        }

        return true;
    }

    protected SIDocument getDocument() {
        return this.mSIDocument;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.send_options);
    }

    @Override
    public void onBeforeEnterBackground() {

    }

    /**
     * Rebuilds mList from the config on each call, so the switches and the recipient count reflect
     * the latest edits. Before a config arrives the list is empty. For example, a config with two
     * recipients gives five rows: a header, "2" for recipients, the texts row and two switches.
     */
    @Override
    public List<OverviewRow> getRows() {
        EmailConfig conf = getEmailConfig();
        mList = new ArrayList<>();

        if(conf == null){
            return mList;
        }

        mList.add(new OverviewRow(OverviewRowId.HEADER));
        mList.add(new OverviewRow(R.string.recipient, String.valueOf(conf.recipients.size()), OverviewRowId.RECIPIENT));
        mList.add(new OverviewRow(R.string.texts, "", OverviewRowId.TEXTS));
        mList.add(new OverviewRow(R.string.send_copy_to_me, conf.sendCopyToMe, OverviewRowId.SEND_COPY_TO_ME));
        // The DOCUMENT_IN_STATUS_DRAFT row carries changeToSent, which later decides whether
        // status lists are flagged for reload.
        mList.add(new OverviewRow(R.string.update_status_after_sending, conf.changeToSent, OverviewRowId.DOCUMENT_IN_STATUS_DRAFT));


        return mList;
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    @Override
    public boolean onHomeActionClicked() {
        return false;
    }

    /**
     * Shows a toast until the config is loaded. RECIPIENT and TEXTS open child fragments that
     * share the same document and config, and the other rows are ignored.
     */
    @Override
    protected void onRowClicked(Object id) {
        EmailConfig econf = getEmailConfig();
        if(econf == null){
            showToast(R.string.wait_for_client_to_update);
            return;
        }

        final OverviewRow data = (OverviewRow) id;

        switch (data.type) {
            case RECIPIENT:
                addFragment(SendViaEmailRecipientsOptionFragment.newInstance(getDocument(), getEmailConfig()));
                break;

            case TEXTS:
                addFragment(SendViaEmailDocumentTextInlineEditFragment.newInstance(getDocument(), getEmailConfig()));
                break;
        }
    }

    /**
     * Lazily created so getRows and the callbacks share one adapter instance.
     */
    @Override
    protected SendViaEmailOptionsOverviewAdapter getAdapter() {
        if (mAdapter == null)
            mAdapter = new SendViaEmailOptionsOverviewAdapter();

        return mAdapter;
    }

    @Override 
    public void onClientsListUpdated(ArrayList<Client> clients) {
        // not used
    }

    /**
     * Stores the uploaded client on the document and refreshes the rows.
     */
    @Override
    public void onClientUploaded(Client client) {
        getDocument().setClient(client);
        getDocument().isComplete();
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClientCreated(Client client) {
        // not used
    }

    @Override
    public void onNextClientBatchFetched(ResponseList<Client> clients) {
        // not used
    }

    @Override
    public void onNewClientListFetched(ResponseList<Client> clients) {
        // not used
    }
}
