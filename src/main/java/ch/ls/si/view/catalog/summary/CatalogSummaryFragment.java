/*
 * Shows one catalog's details read-only and offers delete, edit, and creation of an invoice,
 * offer, order confirmation or receipt from it. The catalog comes from the arguments or from saved
 * state. getFlowId creates the flow id lazily and passes it to the edit and document screens
 * opened from here. The event receiver applies only catalog edits whose flow id matches. Service
 * results return through the CatalogServicable and UnitTypeServicable callbacks: a deletion posts
 * a reload event and leaves the screen, and fetched unit types replace the catalog's unit and its
 * label.
 */
package ch.ls.si.view.catalog.summary;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.fragments.EditorFragment;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventShouldReloadCatalogList;
import ch.ls.si.model.Catalog;
import ch.ls.si.model.Confirmation;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.Offer;
import ch.ls.si.model.Receipt;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.service.CatalogService;
import ch.ls.si.model.service.UnitTypeService;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.SIDialogues;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.catalog.edit.EditCatalogFragment;
import ch.ls.si.view.catalog.edit.UpdateCatalogFragment;
import ch.ls.si.view.document.edit.document.confirmation.CreateNewConfirmationFragment;
import ch.ls.si.view.document.edit.document.invoice.CreateNewNonrecurringInvoiceFragment;
import ch.ls.si.view.document.edit.document.offer.CreateNewOfferFragment;
import ch.ls.si.view.document.edit.document.recipt.CreateNewReceiptFragment;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class CatalogSummaryFragment extends EditorFragment

	implements View.OnClickListener, CatalogService.CatalogServicable, UnitTypeService.UnitTypeServicable {

	private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

	private Catalog mCatalog;

	private TextView txtCatalogName;
	private TextView txtCatalogNumber;
	private TextView txtCatalogCategory;
	private TextView txtCatalogPrice;
	private TextView txtCatalogUnit;
	private TextView txtCatalogVatInPercent;
	private TextView txtCatalogCostType;
	private TextView txtProductDescription;

	private FloatingActionsMenu mFloatingActionsMenu;

	private int mFlowId;

	private UnitTypeService mUnitTypeService;

	private CatalogService service;
	/**
	 * The catalog is stored under its class simple name, the key onCreate and onSaveInstanceState
	 * also use; no flow id is passed, so one is created on first use.
	 */
	public static CatalogSummaryFragment newInstance(Catalog itm) {

		CatalogSummaryFragment catalogDetailFragment = new CatalogSummaryFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable(Catalog.class.getSimpleName(), itm);
		catalogDetailFragment.setArguments(bundle);

		return catalogDetailFragment;
	}

    /**
     * Created once and reused, with this fragment as the delegate that receives
     * onUnitTypesFetched.
     */
    private UnitTypeService getUnitTypeService() {
        if(mUnitTypeService == null){
            this.mUnitTypeService = UnitTypeService.createForDelegate(this);
        }
        return mUnitTypeService;
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.delete_edit, menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(Catalog.class.getSimpleName(), mCatalog);
		outState.putInt(KEY_FLOW_ID, mFlowId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getActionBarTitle() {
		return mCatalog.getName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// On a fresh start mFlowId stays 0 until getFlowId assigns one; after recreation the saved
		// value is restored, so edit events from screens opened earlier still match.
		if (savedInstanceState == null) {
			mCatalog = (Catalog) getArguments().getSerializable(
					Catalog.class.getSimpleName());
		} else {
			mCatalog = (Catalog) savedInstanceState
					.getSerializable(Catalog.class.getSimpleName());
			mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
		}
		addEventReciever(new CatalogSummaryFragmentEventReciever());

		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		if (itemId == R.id.action_delete) {
			// Deletion starts only from the dialog's primary button, which shows progress; the
			// result arrives in onCatalogDeleted.
			new SIDialogues.Builder()
					.text(getString(R.string.catalog_summary_screen_dialog_confirm_delete_text))
					.primaryButtonCallback(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showProgress(true);
							CatalogService catalogService = getService();
							catalogService.startRequestDeleteCatalog(mCatalog);
						}
					}).build(getActivity()).show();
		} else if (itemId == R.id.action_edit) {
			try {
				// The update screen gets this screen's flow id, the same value the event receiver
				// matches edit events against.
				addFragment(UpdateCatalogFragment.newInstance1(mCatalog, getFlowId()));
			} catch (WrongFragmentArgumentsException
					| FlowIdNotSetException e) {
				Analytics.reportException(e);
			}
		} else {
			// Returning false leaves menu items this screen does not own to other handlers.
			handled = false;
		}
		return handled;
	}

	@Override
	protected Dialog getDialog() throws DialogMaker.DialogMakerException {
		return SIDialogMaker.cretate().getDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_catalog_summary,
				container, false);
	}

	@Override
	public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);


		txtCatalogName = (TextView) rootView.findViewById(R.id.txtCatalogName);
		txtCatalogNumber = (TextView) rootView.findViewById(R.id.txtCatalogNumber);
		txtCatalogCategory = (TextView) rootView.findViewById(R.id.txtCatalogCategory);
		txtCatalogPrice = (TextView) rootView.findViewById(R.id.txtCatalogPrice);
		txtCatalogUnit = (TextView) rootView.findViewById(R.id.txtCatalogUnit);
		txtCatalogVatInPercent = (TextView) rootView.findViewById(R.id.txtCatalogVatInPercent);
		txtCatalogCostType = (TextView) rootView.findViewById(R.id.txtCatalogCostType);
		txtProductDescription = (TextView) rootView.findViewById(R.id.txtProductDescription);

		// no unit text yet: load the unit types to resolve the catalog unit
		String unit = mCatalog.getUnitAsText();
		// The fetched list is handled in onUnitTypesFetched, which writes into txtCatalogUnit, so
		// that view must already be bound above.
		if (!StringHandler.isGoodString(unit)) {
            UnitTypeService service = getUnitTypeService();
            service.requestUnitTypes();
        }

		mFloatingActionsMenu = (FloatingActionsMenu) rootView
				.findViewById(R.id.floatingActionsMenu);

		// Only the menu is hidden when the DOCUMENT_FUNCTIONALITY setting is false; the button
		// listeners below are set either way.
		if (!(Boolean) ProjectConfiguration.get("DOCUMENT_FUNCTIONALITY")) {
			mFloatingActionsMenu.setVisibility(View.GONE);
		}

		rootView.findViewById(R.id.floatingActionButtonInvoice)
				.setOnClickListener(this);
		rootView.findViewById(R.id.floatingActionButtonOffer)
				.setOnClickListener(this);
		rootView.findViewById(R.id.floatingActionButtonOrderConfirmation)
				.setOnClickListener(this);
		rootView.findViewById(R.id.floatingActionButtonDeliveryNotes)
				.setOnClickListener(this);

		refreshUI();
	}

	/**
	 * Writes every shown field of mCatalog into the bound views, so it must run after
	 * onViewCreated has found them; the event receiver calls it again after replacing the catalog.
	 */
	private void refreshUI() {
		txtCatalogName.setText(mCatalog.getName());
		txtCatalogNumber.setText(mCatalog.getNumber());
		txtCatalogCategory.setText(mCatalog.getCategory());

		txtCatalogPrice.setText(StringHandler.getInPrettyFormat(mCatalog.getCostPerUnit()));

		String unit = mCatalog.getUnitAsText();
		txtCatalogUnit.setText(unit);
		txtCatalogVatInPercent.setText(String.valueOf(mCatalog.getVat()));
		txtCatalogCostType.setText(mCatalog.getCostType()
				.getTitle(getActivity()));

		String description = mCatalog.getDescription();

		// A description that fails isGoodString hides its view rather than showing an empty one.
		if (StringHandler.isGoodString(description)) {
			txtProductDescription.setText(description);
			txtProductDescription.setVisibility(View.VISIBLE);
		} else
			txtProductDescription.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View view) {
		// Every button path collapses the menu first; each document is built from mCatalog and
		// opened with this screen's flow id, which getFlowId creates here if it is still 0.
		mFloatingActionsMenu.collapse();
		try {
			int i = view.getId();
			if (i == R.id.floatingActionButtonOrderConfirmation) {
                addFragment(CreateNewConfirmationFragment.newInstance(
						Confirmation.fromCatalog(mCatalog), getFlowId()));
			} else if (i == R.id.floatingActionButtonInvoice) {
				// Invoice creation throws its own exception, caught here so the outer catch only
				// deals with flow id and argument errors.
				try {
                    addFragment(CreateNewNonrecurringInvoiceFragment
							.newInstance(NonrecurringInvoice
									.fromCatalog(mCatalog), getFlowId()));
				} catch (CreateNewNonrecurringInvoiceFragment.CreateNewInvoiceFragmentException e) {
					Analytics.reportException(e);
				}
			} else if (i == R.id.floatingActionButtonOffer) {
                addFragment(CreateNewOfferFragment.newInstance(
						Offer.fromCatalog(mCatalog), getFlowId()));
			} else if (i == R.id.floatingActionButtonDeliveryNotes) {
                addFragment(CreateNewReceiptFragment.newInstance(Receipt
						.fromCatalog(mCatalog), getFlowId()));
			}
		}

		catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
			Analytics.reportException(e);
		}
	}

	/**
	 * Created once with this fragment as delegate, so delete results arrive in onCatalogDeleted.
	 */
	public CatalogService getService() {
		if (service == null) {
			service = CatalogService.createForDelegate(this);
		}
		return service;
	}

	@Override
	public void onFullCatalogFetched(Catalog _document) {
		// dont have to worry about this case.

	}

	@Override
	public void onCatalogsListFetched(ArrayList<Catalog> items) {
		// catalog list not needed on this screen
	}

	@Override
	public void onCatalogCreated(Catalog catalog) {
		// this case is ignored since its already on catalog summary
	}

	@Override
	public void onCatalogUpdated(Catalog catalog) {
		// ignored on this screen
	}

	@Override
	public void onNextBatchFetched(ResponseList<Catalog> cus) {
		// lists not needed in summary
	}

	@Override
	public void onNewListFetched(ResponseList<Catalog> cus) {
		// lists not needed in summary
	}

	/**
	 * A flow id of 0 means not set; the first call creates one, and later calls and
	 * onSaveInstanceState reuse it.
	 */
	public int getFlowId() {
		if(mFlowId == 0){
			mFlowId = FragmentHandler.createFlowId();
		}
		return mFlowId;
	}

	@Override
	public void onUnitTypesFetched(ArrayList<UnitType> items) {
		// replace the catalog unit with the fetched unit type of the same id
		UnitType unit = mCatalog.getUnit();
		if(unit != null){
			// The loop does not stop at a match, so with duplicate ids the last one wins; with a
			// null unit the label keeps what refreshUI wrote.
			for(UnitType item : items){
				if(item.getId() == unit.getId()){
					mCatalog.setUnit(item);
					txtCatalogUnit.setText(mCatalog.getUnit().getName());
				}
			}
		}
	}

	/**
	 * Registered in onCreate through addEventReciever; the flow id check keeps edits from other
	 * flows off this screen, and calling getFlowId here creates the id if none exists yet.
	 */
	private class CatalogSummaryFragmentEventReciever{

		@Subscribe public void onEventCatalogEdited(EditCatalogFragment.EventCatalogEdited event){
			if(event.getFlowId() == getFlowId()){
				// The catalog is replaced before refreshUI so the views show the edited values.
				setCatalog(event.getCatalog());
				refreshUI();
			}
		}
	}

	@Override
	public void onDefaultCatalogFetched(@NonNull Catalog catalog) {

	}

	@Override
	public void onCatalogDeleted(Catalog catalog) {

		// The progress shown when the delete started is not hidden here; the reload event carries
		// the deleted catalog and the screen is popped.
		getBus().post(new EventShouldReloadCatalogList(CatalogSummaryFragment.this,
				catalog));
		popBackStack();
	}

	/**
	 * Replaces only the reference; the views change only when refreshUI is called, as the event
	 * receiver does.
	 */
	public void setCatalog(Catalog catalog) {
		this.mCatalog = catalog;
	}
}
