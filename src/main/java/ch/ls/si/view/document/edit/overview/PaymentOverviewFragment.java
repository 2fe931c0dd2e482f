/*
 * Shows and edits the payment settings of one invoice as a list of overview rows. On first
 * creation it reads the invoice, document type and flow id from its arguments, resets the
 * recipient-account and ESR services and asks both to fetch. Otto subscriptions in EventReciever
 * refresh the adapter when those fetches, or a change to this invoice, are announced. getRows
 * builds the rows, blocking some by user permission. A tap on a row pushes the matching editor
 * fragment, while the single-page row is a switch that writes to the invoice directly. Pressing
 * back posts EventPaymentChanged with the flow id and the invoice.
 */
package ch.ls.si.view.document.edit.overview;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.events.EventSignaturesFetched;
import ch.ls.core.fragments.OverviewFragment;
import ch.ls.core.helpers.OverviewRow;
import ch.ls.core.helpers.OverviewRowId;
import ch.ls.core.model.Permissions;
import ch.ls.core.utils.DialogHandler;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.controller.events.EventDocumentChanged;
import ch.ls.si.controller.events.EventESRFetched;
import ch.ls.si.controller.events.EventRecipientAccountsFetched;
import ch.ls.si.model.ESR;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.Invoice;
import ch.ls.si.model.RecipientAccount;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.enums.LSVPlus;
import ch.ls.si.model.enums.SinglePage;
import ch.ls.si.model.service.ESRService;
import ch.ls.si.model.service.RecipientAccountService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.payment.EDDebitDirectEnumFragment;
import ch.ls.si.view.document.payment.EDLsvPlusEnumFragment;
import ch.ls.si.view.document.payment.EDPaymentAccountOptionFragment;
import ch.ls.si.view.document.payment.EDPaypalEnumFragment;
import ch.ls.si.view.document.payment.EDPayslipsOptionFragment;
import ch.ls.si.view.document.payment.EDPostfinanceEnumFragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements both service delegate interfaces so that each service can be created with
 * createForDelegate(this).
 */
public final class PaymentOverviewFragment
        extends OverviewFragment
        implements
        RecipientAccountService.RecipientAccountServicable,
        ESRService.ESRServicable {

    private final static String TAG = PaymentOverviewFragment.class.getSimpleName();
    /**
     * These keys are shared by the arguments bundle from newInstance and the saved-state bundle,
     * so onCreate reads both sources the same way.
     */
    private final static String KEY_INVOICE = "KEY_INVOICE";
    private final static String KEY_DOCUMENT_TYPE = "KEY_DOCUMENT_TYPE";
    private final static String KEY_FLOW_ID = "KEY_FLOW_ID";

    /**
     * Created lazily by getAdapter and reused after that.
     */
    private PaymentOverviewAdapter mAdapter;
    private RecipientAccountService mRAS;
    private ESRService mESRService;
    private Invoice mInvoice;
    private SIDocument.Type mType;
    /**
     * Identifies the flow that opened this screen and is sent back in EventPaymentChanged;
     * newInstance rejects zero.
     */
    private int mFlowId;

    protected Invoice getInvoice() {
        return mInvoice;
    }

    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker
                .cretate()
                .getDialog(getActivity());
    }

    @Override
    public String getActionBarTitle() {
        // With a non-empty invoice number, the title is put into the prefix format and the number
        // is appended. If the format were "%s No." with title "Invoice" and number "42", the
        // result is "Invoice No. 42". With an empty number, only the type title is shown.
        String title =  getString(mType.getTitle());
        if (! StringHandler.isEmptyString(mInvoice.getNumber())){
            String format = getString(R.string.document_number_prefix);
            format = String.format(Locale.US, format, title);
            title = format + " " + mInvoice.getNumber();
        }
        return title;
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    @Override
    public boolean onHomeActionClicked() {
        return false;
    }

    public static PaymentOverviewFragment newInstance(Invoice invoice, SIDocument.Type type, int flowId)
            throws WrongFragmentArgumentsException, FlowIdNotSetException {

        // Preconditions: a null invoice or a flow id of 0 throws before any bundle is built. The
        // type is stored as given.
        if (invoice == null)
            throw new WrongFragmentArgumentsException("must pass bundle");
        if (flowId == 0)
            throw new FlowIdNotSetException("flow id must be set");

        Bundle b = new Bundle();
        b.putSerializable(KEY_INVOICE, invoice);
        b.putSerializable(KEY_DOCUMENT_TYPE, type);
        b.putInt(KEY_FLOW_ID, flowId);
        PaymentOverviewFragment fragment = new PaymentOverviewFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onBeforeEnterBackground() { }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the current invoice, including edits made on this screen, so a recreated fragment
        // restores it instead of the original argument.
        outState.putSerializable(KEY_INVOICE, mInvoice);
        outState.putSerializable(KEY_DOCUMENT_TYPE, mType);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance takes its state from the saved bundle and skips the resets and
        // fetches below. Only a fresh instance clears the services' state and downloads again.
        if (savedInstanceState != null) {
            mInvoice = (Invoice) savedInstanceState.getSerializable(KEY_INVOICE);
            mType = (SIDocument.Type) savedInstanceState.getSerializable(KEY_DOCUMENT_TYPE);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mInvoice = (Invoice) getArguments().getSerializable(KEY_INVOICE);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
            mType = (SIDocument.Type)getArguments().getSerializable(KEY_DOCUMENT_TYPE);

            RecipientAccountService.reset();
			ESRService.reset();
            getRecipientAccountService().requestRecipientsAccounts();
			
            // The spinner is hidden by onEventPayslipsFetched or onEventSignaturesFetched. The
            // recipient-accounts event does not hide it.
            showProgress(true);                       
            getESRService().requestPayslips();
        }
		
		// Registered in both branches so a restored instance still receives fetch and change
		// events.
		addEventReciever(new EventReciever());
    }

    /**
     * Lazily creates one ESRService bound to this fragment and returns that same instance on later
     * calls.
     */
    private ESRService getESRService(){
        if (mESRService == null){
            mESRService = ESRService.createForDelegate(this);
        }
        return mESRService;
    }

    private RecipientAccountService getRecipientAccountService(){
        if (mRAS == null){
            mRAS = RecipientAccountService.createForDelegate(this);
        }
        return  mRAS;
    }

    @Override
    protected void initUI(View view) {
        super.initUI(view);
    }

    @Override
    public List<OverviewRow> getRows() {

        // The list is rebuilt on every call. Account and payslip names are looked up through
        // static service methods, so rows show the fetched names once the services hold them.
        Invoice inv = getInvoice();
        Permissions permissions = UserProfileManager.getInstance().getCurrent().getPermissions();

        mList = new ArrayList<OverviewRow>();

        // Header rows split the list into three groups: account/PayPal/PostFinance,
        // payslips/single page, and LSV/debit direct.
        mList.add(new OverviewRow(OverviewRowId.HEADER));

        mList.add(new OverviewRow(
                R.string.account,
                RecipientAccountService.getNameById( inv.account_id ),
                OverviewRowId.ACCOUNT));

        mList.add(new OverviewRow(
                R.string.paypal,
                inv.getPayPal().getTitle(getActivity()),
                OverviewRowId.PAYPAL));

        mList.add(new OverviewRow(
                R.string.postfinance,
                inv.getPostfinance().getTitle(getActivity()),
                OverviewRowId.POST_FINANCE));
        
        mList.add(new OverviewRow(OverviewRowId.HEADER));                                      
        
        OverviewRow pso = new OverviewRow(
                R.string.payslips,
                ESRService.getNameById( inv.esr_id ),
                OverviewRowId.PAYSLIPS);
        // The row is marked blocked when the user's permissions lack the ESR feature. onRowClicked
        // then shows a dialog instead of an editor.
        pso.isBlocked(! permissions.getFeatureByType(FeatureType.ESR));
        mList.add(pso);
        
        // This row carries a boolean rather than a text value, and the adapter draws it as a
        // switch.
        mList.add(new OverviewRow(R.string.additional_page, inv.getSinglePage().boolVal(), OverviewRowId.SINGLEPAGE));
        
        mList.add(new OverviewRow(OverviewRowId.HEADER));

        // getLsvPlus can throw InvoiceException. In that case the LSV row is still added, with an
        // empty value.
        String lsvPlusTitle = "";
        try{
            LSVPlus lsvPlus = inv.getLsvPlus();
            lsvPlusTitle = lsvPlus.getTitle(getActivity());
        } catch (Invoice.InvoiceException e) { /* title stays empty */ }

        OverviewRow lsvpo = new OverviewRow(
                R.string.lsv_plus,
                lsvPlusTitle,
                OverviewRowId.LSV_PLUS);
        lsvpo.isBlocked(! permissions.getFeatureByType(FeatureType.LSV));
        mList.add(lsvpo);

        OverviewRow ddo = new OverviewRow(
                R.string.debit_direct,
                inv.getDebitDirect().getTitle(getActivity()),
                OverviewRowId.DEBIT_DIRECT);
        ddo.isBlocked(! permissions.getFeatureByType(FeatureType.DD));
        mList.add(ddo);

        return mList;
    }

    @Override
    protected void onRowClicked(Object position) {

        OverviewRow data = (OverviewRow) position;

        // Blocked rows stop here with the no-feature dialog, so a user without the feature never
        // reaches its editor.
        if (data.isBlocked()) {
            DialogHandler.showNoFeatureDialog(SIDialogMaker.cretate().getMultiChoiceDialog(getActivity()), getActivity());
            return;
        }

        // Header and single-page rows have no case, so tapping them does nothing here. The
        // single-page value changes only through its switch.
        switch (data.type){
            case ACCOUNT:
                addFragment(EDPaymentAccountOptionFragment.newInstance(getInvoice()));
                break;
            case PAYPAL:
                addFragment(EDPaypalEnumFragment.newInstance(getInvoice()));
                break;
            case POST_FINANCE:
                addFragment(EDPostfinanceEnumFragment.newInstance(getInvoice()));
                break;
            case LSV_PLUS:
                addFragment(EDLsvPlusEnumFragment.newInstance(getInvoice()));
                break;
            case DEBIT_DIRECT:
                addFragment(EDDebitDirectEnumFragment.newInstance(getInvoice()));
                break;
            case PAYSLIPS:
                // The payslip editor opens only once ESRService reports it is synced. Until then
                // the user gets a toast asking them to wait.
                if (!ESRService.isSynced())
                      showToast(R.string.wait_for_payslips_to_download);
                else addFragment(EDPayslipsOptionFragment.newInstance(getInvoice()));
                break;
        }
    }

    @Override
    protected PaymentOverviewAdapter getAdapter() {
        if (mAdapter == null){
            mAdapter = new PaymentOverviewAdapter();
        }
        return mAdapter;
    }

    public int getFlowId(){
        return mFlowId;
    }

    public Invoice getDocument() {
        return mInvoice;
    }


    @Override
    public boolean onBackPressed() {
        // The event is posted before the base class handles back, so its constructor captures the
        // flow id and the invoice while the fragment is still current.
        getBus().post(new EventPaymentChanged());
        return super.onBackPressed();
    }

    /**
     * An inner class whose constructor reads the flow id and invoice from the enclosing fragment
     * and passes that fragment as the event base.
     */
    public class EventPaymentChanged extends EventBase{
        private final int flowId;
        private final Invoice invoice;

        public EventPaymentChanged() {
            super(PaymentOverviewFragment.this);
            this.flowId = PaymentOverviewFragment.this.getFlowId();
            this.invoice = PaymentOverviewFragment.this.getDocument();
        }


        public int getFlowId() { return flowId; }
        public Invoice getInvoice() { return invoice; }
    }

    private class PaymentOverviewAdapter extends OverviewFragment.OverviewAdapter {

        private CheckedChangeHandler mCheckedChangeListener;

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // Adds one view type for the switch row, so convertView recycling never hands a switch
            // layout to the base getView.
            return super.getViewTypeCount() + 1;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {

            int type = getItemViewType(position);

            // The single-page row's view type is matched against its row id. Every other type goes
            // to the base adapter.
            if (type == OverviewRowId.SINGLEPAGE.id())
                return getSwitchView(position, row, parent);
            else
                return super.getView(position, row, parent);
        }


        protected View getSwitchView(int position, View row, ViewGroup parent) {

            SwitchRowHolder viewHolder;

            // Inflates and tags a holder only when there is no view to recycle. Recycled rows
            // reuse their tagged SwitchRowHolder.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                row = inflater.inflate(R.layout.row_switch, parent, false);
                viewHolder = new SwitchRowHolder(row);
                row.setTag(viewHolder);
            } else
                viewHolder = (SwitchRowHolder) row.getTag();

            OverviewRow data = getItem(position);
            viewHolder.txtLeftTitle.setText(getString(data.title));
            viewHolder.switchView.setChecked(data.boolVal);
            // All switch rows share one lazily created listener, which edits the fragment's
            // invoice rather than the row data.
            viewHolder.switchView.setOnCheckedChangeListener(getOnCheckedChangeListener());
            return row;
        }

        private CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
            if (mCheckedChangeListener == null)
                mCheckedChangeListener = new CheckedChangeHandler();
            return mCheckedChangeListener;
        }

        private class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Invoice invoice = PaymentOverviewFragment.this.getInvoice();
                // Writes the switch state straight into the invoice, then refreshes the adapter so
                // the row shows the new value.
                invoice.esr_singlepage = SinglePage.fromBool(isChecked);
                PaymentOverviewFragment.this.getAdapter().notifyDataSetChanged();
            }
        }

        public class SwitchRowHolder {
            public TextView txtLeftTitle;
            public Switch switchView;

            public SwitchRowHolder(View row) {

                txtLeftTitle = (TextView)row.findViewById(R.id.txtLeftTitle);
                switchView = (Switch)row.findViewById(R.id.switchView);
            }
        }

    }

    /**
     * Holds the Otto subscriptions registered in onCreate. Fetch events are filtered by comparing
     * their sender with a model class's simple name.
     */
    private class EventReciever{
        @Subscribe
        public void onEventRecipientAccountsFetched(
                EventRecipientAccountsFetched event){

            String senderName = RecipientAccount.class.getSimpleName();

            // Only events whose sender equals "RecipientAccount" trigger a refresh. Any other
            // sender is ignored.
            if (!event.sender.equals(senderName)) return;

            notifyAdapterDatasetChange();
        }

        @Subscribe
        public void onEventPayslipsFetched(
                EventESRFetched event){

            String senderName = ESR.class.getSimpleName();

            // Only payslip events sent as "ESR" refresh the list and hide the spinner shown in
            // onCreate.
            if (!event.sender.equals(senderName)) return;

            notifyAdapterDatasetChange();
            showProgress(false);

        }

        @Subscribe
        public void onEventDocumentUpdated(
                EventDocumentChanged event){
    
            // Ignores changes to other documents, comparing with equals against this fragment's
            // invoice.
            if (!event.document.equals(getInvoice()))
                return;
    
            notifyAdapterDatasetChange();
        }
		
		@Subscribe
        public void onEventSignaturesFetched(
                EventSignaturesFetched event){
            
            // This handler applies no filter: every signatures event refreshes the list and hides
            // the spinner.
            notifyAdapterDatasetChange();                            
            showProgress(false);
        }
		
		/**
		 * Shared by all handlers, it goes through getAdapter so the adapter is created if it does
		 * not exist yet.
		 */
		protected void notifyAdapterDatasetChange(){  
            getAdapter().notifyDataSetChanged();
		}
    }
}
