/*
 * Lists the unit types that fit the edited catalog's merchandise type as options and writes the
 * chosen one into the catalog. The catalog, the full unit type list and the flow id arrive through
 * newInstance arguments. They are read back in onCreate and written again in onSaveInstanceState.
 * The adapter is made lazily on the first getAdapter call and filters the list once, in its
 * constructor. A new selection changes the catalog object, redraws the checkboxes and posts two
 * events on SimpleBus.
 */
package ch.ls.si.view.catalog.edit;

import android.os.Bundle;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.OptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventCatalogChanged;
import ch.ls.si.model.Catalog;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.service.UnitTypeService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.ScreenNotReadyException;
import ch.ls.si.utilities.exceptions.TypeNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.util.ArrayList;

public final class EditCatalogUnitTypeOptionFragment extends OptionsFragment
		implements UnitTypeService.UnitTypeServicable {

	private static final String TAG = EditCatalogUnitTypeOptionFragment.class
			.getSimpleName();

	private static final String KEY_CATALOG = "KEY_CATALOG";

	private static final String KEY_UNIT_TYPES = "KEY_UNIT_TYPES";

	private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

	private int mFlowId;

	private Catalog mCatalog;
	protected Catalog getCatalog() {
		return mCatalog;
	}

	private ArrayList<UnitType> mUnitTypes;
	private UnitTypeOptionAdapter mAdapter;

	/**
	 * Arguments are checked in the order units, catalog, flow id, each with its own exception; a
	 * flow id of 0 counts as not set, so callers must pass a nonzero id.
	 */
	public static EditCatalogUnitTypeOptionFragment newInstance(Catalog catalog, ArrayList<UnitType> units, int flowId)
			throws ScreenNotReadyException, WrongFragmentArgumentsException, FlowIdNotSetException {

		if (units == null) {
			throw new ScreenNotReadyException("must pass bundle");
		}

		if (catalog == null){
			throw new WrongFragmentArgumentsException("must pass bundle");
		}

		if(flowId == 0){
			throw new FlowIdNotSetException("flow id must be set when editing catalog unit types");
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_CATALOG, catalog);
		bundle.putSerializable(KEY_UNIT_TYPES, units);
		bundle.putInt(KEY_FLOW_ID, flowId);

		EditCatalogUnitTypeOptionFragment frag = new EditCatalogUnitTypeOptionFragment();
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_CATALOG, mCatalog);
		outState.putSerializable(KEY_UNIT_TYPES, mUnitTypes);
		outState.putInt(KEY_FLOW_ID, mFlowId);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state is preferred because mCatalog and mUnitTypes may have changed after
		// creation, through a selection or onUnitTypesFetched, and onSaveInstanceState writes
		// those current values.
		if (savedInstanceState != null) {
			mCatalog = (Catalog) savedInstanceState.getSerializable(KEY_CATALOG);
			mUnitTypes = (ArrayList<UnitType>) savedInstanceState.getSerializable(KEY_UNIT_TYPES);
			mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
		}
		else {
			mCatalog = (Catalog) getArguments().getSerializable(KEY_CATALOG);
			mFlowId = getArguments().getInt(KEY_FLOW_ID);
			mUnitTypes = (ArrayList<UnitType>) getArguments().getSerializable(
					KEY_UNIT_TYPES);
		}
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.unit);
	}

	/**
	 * The adapter is built only on the first call, and its constructor reads mUnitTypes and
	 * mCatalog, so this must not run before onCreate has set them.
	 */
	@Override
	protected UnitTypeOptionAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new UnitTypeOptionAdapter();
		}
		return mAdapter;
	}

	@Override
	protected void onRowSelected(int position) {
		final UnitType unit = (UnitType) listView.getItemAtPosition(position);

		final Catalog cat = getCatalog();
		UnitType currentUnit = cat.getUnit();
		// Reselecting the current unit does nothing: no redraw and no events. setUnit runs before
		// the redraw so setupRow checks against the new unit. It also runs before the events are
		// built, because EventUnitTypeChanged copies the catalog and flow id in its constructor.
		if (null == currentUnit || !currentUnit.equals(unit)) {
			getCatalog().setUnit(unit);
			UnitTypeOptionAdapter adapter = getAdapter();
			adapter.notifyDataSetChanged();
			SimpleBus.getBus().post(new EventUnitTypeChanged());
			SimpleBus.getBus().post(new EventCatalogChanged(this, getCatalog()));
		}
	}

	private int getFlowId() {
		return mFlowId;
	}

	/**
	 * Keeps its own filtered list, filled once in the constructor, so getCount and getItem read
	 * that copy and not mUnitTypes.
	 */
	private class UnitTypeOptionAdapter extends OptionsAdapter {

		private final ArrayList<UnitType> _unitTypes = new ArrayList<>();

		private UnitTypeOptionAdapter() {
			super(getActivity());
			for (UnitType unitType : mUnitTypes) {

				Merchandise.Type catalogType = unitType.getType();
				try{
					// Types are compared by reference, so a unit type marked BOTH fits any catalog
					// type and any other must match the catalog's type exactly; because
					// mCatalog.getType() is evaluated first, even a BOTH unit type is dropped when
					// it throws.
					if(catalogType == mCatalog.getType() || catalogType == Merchandise.Type.BOTH){
						_unitTypes.add(unitType);
					}
				}
				catch (TypeNotSetException e){
					// unit type is skipped when the catalog type is not set
				}

			}
		}

		@Override
		public int getCount() {
			return _unitTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return _unitTypes.get(position);
		}

		@Override
		protected void setupRow(int position, Object item, OptionsViewHolder viewHolder) {
			UnitType unit = (UnitType) item;
			String txt = unit.getName();

			viewHolder.label.setText(txt);

			// Only the row whose unit equals the catalog's current unit gets the checked icon; all
			// other rows are drawn unchecked.
			if (unit.equals(getCatalog().getUnit())) {
				viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
			} else {
				viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
			}
		}

	}

	/**
	 * Being a non-static inner class, it can only be created from an instance of this fragment; it
	 * passes that fragment to EventBase and snapshots its catalog reference and flow id at
	 * construction.
	 */
	public class EventUnitTypeChanged extends EventBase {

		private final Catalog catalog;
		private final int flowId;

		public EventUnitTypeChanged() {
			super(EditCatalogUnitTypeOptionFragment.this);
			catalog = EditCatalogUnitTypeOptionFragment.this.getCatalog();
			flowId = EditCatalogUnitTypeOptionFragment.this.getFlowId();
		}

		public int getFlowId() {
			return flowId;
		}

		public Catalog getCatalog() {
			return catalog;
		}

	}

	/**
	 * Replaces mUnitTypes, which is also the list onSaveInstanceState writes, and redraws the
	 * rows.
	 */
	@Override
	public final void onUnitTypesFetched(ArrayList<UnitType> items) {
		mUnitTypes = items;
		UnitTypeOptionAdapter adapter = getAdapter();
		adapter.notifyDataSetChanged();
	}

}
