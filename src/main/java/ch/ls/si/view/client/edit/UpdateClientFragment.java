package ch.ls.si.view.client.edit;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.controller.events.EventClientChanged;
import ch.ls.si.model.Client;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

/**
 * Fragment for editing an existing client
 */
public class UpdateClientFragment extends EditClientFragment implements View.OnFocusChangeListener {

    /**
     * Creates new instance of the Fragment. We use factory method instead of constructor to be able to verify the arguments.
     * @param c
     * @param flowId
     * @return
     * @throws WrongFragmentArgumentsException
     */
    public static UpdateClientFragment newInstance(Client c, int flowId) throws WrongFragmentArgumentsException {
        // The bundle gets c.clone() rather than c itself. A null client throws
        // NullPointerException here, before setupBundle can check its arguments.
        UpdateClientFragment fragment = new UpdateClientFragment();

        // setup the bundle
        setupBundle(c.clone(), flowId, fragment);

        // return the fragment
        return fragment;
    }

    /**
     * Notifies the listeners that the value of the client has changed.
     */
    @Override
    protected void notifyClientChanged() {
        // The flow id goes out as the event's sessionId, so listeners can ignore updates that
        // belong to other flows.
        getBus().post(new EventClientUpdated(getClient(), getFlowId()));
    }

    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
      return SIDialogMaker.cretate().getDialog(getActivity());
    }

    @Override
    public String getActionBarTitle() {
       return getClient().getName();
    }

    /**
     * listener for successfully updated client
     * @param client
     */
    @Override
    public void onClientUploaded(Client client) {
        // The event is posted before the back stack is popped, while this fragment still holds the
        // saved client and flow id.
        notifyClientChanged();
        showProgress(false);
        popBackStack();
    }

    @Override
    protected void startRequestSave() {
        // The progress shown here is hidden again only in onClientUploaded.
        showProgress(true);
        getService().startRequestSaveClient(getClient());
    }

    @Override
    protected void setupUI(View view) {
      // Focus changes on every field below call onFocusChange, which switches the screen into edit
      // mode.
      super.setupUI(view);

      // register listeners inside teh sub views
      getNumberValue().setOnFocusChangeListener(this);
      getNameValue().setOnFocusChangeListener(this);
      getAdditionValue().setOnFocusChangeListener(this);
      getEmailValue().setOnFocusChangeListener(this);
      getWebsiteValue().setOnFocusChangeListener(this);
      getPhoneValue().setOnFocusChangeListener(this);
      getFaxValue().setOnFocusChangeListener(this);
    }

    @Override
    protected boolean onEditNameStateChanged(boolean hasFocus) {
        return super.onEditNameStateChanged(hasFocus);
    }

    /**
     * when tge mode is changed changes the UI
     */
    @Override
    protected void onEditModeChanged() {
        // The menu is invalidated only when entering edit mode. Nothing here leaves edit mode
        // again.
        if(isInEditMode() == false) {
            isInEditMode(true);
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void doOnEventClientChanged(EventClientChanged e) {
        super.doOnEventClientChanged(e);
        // A client change from another screen in the flow also switches this screen into edit
        // mode.
        onEditModeChanged();
    }

    /**
     * Called after layout was created
     * @param view The View returned by onCreateView.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      // enable all edittexts to be able to recieve focus change
      UIHandler.enableAllEditTexts(getView());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both gaining and losing focus count, because hasFocus is ignored.
        onEditModeChanged();
    }

    /**
     * Event for updated client
     */
    public class EventClientUpdated {
        private final Client client;
        private final int sessionId;

        public EventClientUpdated(Client client, int sessionId) {
            this.client = client;
            this.sessionId = sessionId;
        }

        public Client getClient() {
            return client;
        }

        public int getSessionId() {
            return sessionId;
        }
    }
}
