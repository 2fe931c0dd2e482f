/*
 * Lets the user choose one dynamic speed for a PostConfig from that config's own speeds list, and
 * reports the result when the user leaves. newInstance puts the PostConfig and PostConfigable into
 * the argument Bundle, keyed by their simple class names. onCreate reads them from there, or from
 * saved state after recreation, and onSaveInstanceState writes them back under the same keys. The
 * inner adapter lists pc.speeds and checks the row that matches the current speed. onRowSelected
 * edits the same PostConfig in place and redraws the rows. onBackPressed then posts that config on
 * SimpleBus.
 */
package ch.ls.core.fragments.post;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventPostConfigChanged;
import ch.ls.core.fragments.OptionsFragment;
import ch.ls.core.model.DynamicSpeed;
import ch.ls.core.model.PostConfig;
import ch.ls.core.model.helpers.PostConfigable;
import ch.ls.core.utils.SimpleBus;

import java.util.List;

/**
 * SVP Dynamic Speed Option Fragment
 */
public final class SVPDynamicSpeedOptionFragment extends OptionsFragment {

	private static final String TAG = SVPDynamicSpeedOptionFragment.class.getSimpleName();
	/**
	 * Created once by getAdapter and reused afterwards. onRowSelected calls it to redraw the check
	 * marks.
	 */
	private DynamicSpeedsOptionAdapter mAdapter;

	private class DynamicSpeedsOptionAdapter extends OptionsAdapter {
		private List<DynamicSpeed> _dynamicSpeeds;

		private DynamicSpeedsOptionAdapter() {
			super(SVPDynamicSpeedOptionFragment.this.getActivity());
			// Reads the speeds from the fragment's PostConfig, so the adapter cannot be built
			// before onCreate sets mPostConfig. The list reference is kept, not copied.
			PostConfig pc = getPostConfig();
			_dynamicSpeeds = pc.speeds;
		}

		@Override
		public int getCount() {
			return _dynamicSpeeds.size();
		}

		@Override
		public Object getItem(int position) {
			return _dynamicSpeeds.get(position);
		}

		@Override
		protected void setupRow(int position, Object item, OptionsViewHolder viewHolder) {
			DynamicSpeed option = (DynamicSpeed) item;

			String txt = option.getName();
			viewHolder.label.setText(txt);

			PostConfig pc = getPostConfig();
			if (pc != null) {
				DynamicSpeed ds = pc.getDynamicSpeed();
				// Matches by id rather than by reference. With speeds of ids 1, 2 and 3 and a
				// current speed of id 2, only the second row shows the checked box. When pc is
				// null, the icon is left untouched.
				if (ds != null && option.id == ds.id) {
					viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
				} else {
					viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
				}
			}

		}
	}

	private PostConfigable mPostConfigable;
	/**
	 * This is the object that row selection edits in place and that onBackPressed publishes.
	 */
	private PostConfig mPostConfig;

	public static SVPDynamicSpeedOptionFragment newInstance(PostConfigable postConfigable, PostConfig pc) {

		// Both values are required because onCreate reads them back from these arguments.
		if (pc == null || postConfigable == null) {
			throw new IllegalArgumentException("must pass bundle");
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable(PostConfigable.class.getSimpleName(), postConfigable);
		bundle.putSerializable(PostConfig.class.getSimpleName(), pc);
		SVPDynamicSpeedOptionFragment svpOptions = new SVPDynamicSpeedOptionFragment();
		svpOptions.setArguments(bundle);
		return svpOptions;
	}


	@Override
	public boolean onBackPressed() {
		// Posts before delegating, so listeners get the edited config whatever the superclass
		// returns.
		SimpleBus.getBus().post(new EventPostConfigChanged(this, getPostConfig()));
		return super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(PostConfigable.class.getSimpleName(), mPostConfigable);
		outState.putSerializable(PostConfig.class.getSimpleName(), mPostConfig);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the saved state wins; otherwise the values come from the arguments set
		// by newInstance.
		if (savedInstanceState != null) {
			mPostConfigable = (PostConfigable) savedInstanceState
					.getSerializable(PostConfigable.class.getSimpleName());
			mPostConfig = (PostConfig) savedInstanceState.getSerializable(
					PostConfig.class.getSimpleName());
		} else {
			mPostConfig = (PostConfig) getArguments().getSerializable(PostConfig.class.getSimpleName());
			mPostConfigable = (PostConfigable) getArguments().getSerializable(PostConfigable.class.getSimpleName());
		}
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.speed);
	}

	public PostConfig getPostConfig() {
		return mPostConfig;
	}

	@Override
	protected void onRowSelected(int position) {

		Log.v(TAG, "onRowSelected");
		PostConfig pc = getPostConfig();
		if (pc != null) {
			DynamicSpeed ds = pc.getDynamicSpeed();
			// The selection is written only when the config already holds a dynamic speed; with
			// none set, the tap leaves the config unchanged.
			if (ds != null) {
				DynamicSpeed selected = (DynamicSpeed) listView.getItemAtPosition(position);
				pc.setDynamicSpeed(selected);
				// Redraws the rows so the check mark moves to the chosen speed.
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected DynamicSpeedsOptionAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new DynamicSpeedsOptionAdapter();
		}
		return mAdapter;
	}



}
