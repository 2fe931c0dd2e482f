/*
 * Lets the user choose the Duplex value of a PostConfig, offering every Duplex constant from
 * getEnumValues. The PostConfig and PostConfigable travel through the argument Bundle from
 * newInstance and are restored in onCreate, or taken from saved state after recreation.
 * setupAdapterRow checks the row whose constant is the config's current duplex. onRowSelected
 * writes a new choice into the same PostConfig object and refreshes the inherited adapter.
 * onBackPressed posts the edited config as an EventPostConfigChanged on SimpleBus.
 */
package ch.ls.core.fragments.post;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventPostConfigChanged;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.model.Duplex;
import ch.ls.core.model.PostConfig;
import ch.ls.core.model.helpers.PostConfigable;
import ch.ls.core.utils.SimpleBus;

/**
 * Pages Option Fragment
 */
public final class SVPPagesOptionFragment extends EnumOptionsFragment {

	private static final String TAG = SVPPagesOptionFragment.class.getSimpleName();

	private PostConfigable mPostConfigable;
	private PostConfig mPostConfig;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Uses the same class-name keys that onCreate reads, so both objects survive recreation.
		outState.putSerializable(PostConfigable.class.getSimpleName(), mPostConfigable);
		outState.putSerializable(PostConfig.class.getSimpleName(), mPostConfig);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority; otherwise the objects from newInstance's arguments are used.
		if (savedInstanceState != null) {
			mPostConfigable = (PostConfigable) savedInstanceState
					.getSerializable(PostConfigable.class.getSimpleName());
			mPostConfig = (PostConfig) savedInstanceState.getSerializable(PostConfig.class.getSimpleName());
			
		} else {
			mPostConfig = (PostConfig) getArguments().getSerializable(PostConfig.class.getSimpleName());
			mPostConfigable = (PostConfigable) getArguments().getSerializable(PostConfigable.class.getSimpleName());
		}
	}

	public static SVPPagesOptionFragment newInstance(PostConfigable postConfigable, PostConfig pc) {
		// Rejects null inputs here because later code uses the config without null checks.
		if (pc == null || postConfigable == null) {
			throw new IllegalArgumentException("must pass bundle");
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable(PostConfigable.class.getSimpleName(), postConfigable);
		bundle.putSerializable(PostConfig.class.getSimpleName(), pc);
		SVPPagesOptionFragment svpOptions = new SVPPagesOptionFragment();
		svpOptions.setArguments(bundle);
		return svpOptions;
	}

	@Override
	public boolean onBackPressed() {
		// The event carries the config object that this screen edited in place.
		SimpleBus.getBus().post(new EventPostConfigChanged(this, getPostConfig()));
		return super.onBackPressed();
	}

	protected PostConfigable getDocument() {
		return mPostConfigable;
	}

	protected PostConfig getPostConfig() {
		return mPostConfig;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.pages);
	}

	@Override
	protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {
		Duplex option = (Duplex) item;
		String txt = option.getTitle(getActivity());
		viewHolder.label.setText(txt);
		// Reference comparison works because each enum constant is a single instance, even after
		// Java deserialization.
		if (option == getPostConfig().getDuplex()) {
			viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
		} else {
			viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
		}
	}

	@Override
	protected void onRowSelected(int position) {
		Log.v(TAG, "onRowSelected");

		Duplex option = (Duplex) listView.getItemAtPosition(position);
		PostConfig pc = getPostConfig();
		// Tapping the already selected option skips both the write and the redraw.
		if (pc.getDuplex() != option) {
			pc.setDuplex(option);
			// Refreshes the rows so the checked icon follows the new duplex value.
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected Duplex[] getEnumValues() {
		return Duplex.values();
	}

}
