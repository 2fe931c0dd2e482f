/*
 * Lets the user choose the Color (print type) of a PostConfig from all Color constants, which
 * getEnumValues supplies. newInstance stores the PostConfig and PostConfigable as Bundle arguments
 * under their simple class names. onCreate restores them from saved state or from those arguments,
 * and onSaveInstanceState writes them back. Each row is labelled with the constant's localized
 * title and checked when it equals the config's color. onRowSelected changes that shared config,
 * and onBackPressed posts it on SimpleBus for listeners.
 */
package ch.ls.core.fragments.post;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventPostConfigChanged;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.model.Color;
import ch.ls.core.model.PostConfig;
import ch.ls.core.model.helpers.PostConfigable;
import ch.ls.core.utils.SimpleBus;

/**
 * Print Type Option Fragment
 */
public final class SVPPrintTypeOptionFragment extends EnumOptionsFragment {

	private static final String TAG = SVPPrintTypeOptionFragment.class.getSimpleName();

	private PostConfigable mPostConfigable;
	/**
	 * The config whose color this screen changes in place; it is the one published on back press.
	 */
	private PostConfig mPostConfig;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(PostConfigable.class.getSimpleName(), mPostConfigable);
		outState.putSerializable(PostConfig.class.getSimpleName(), mPostConfig);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the saved values replace the arguments; on first creation the arguments
		// from newInstance are read.
		if (savedInstanceState != null) {
			mPostConfigable = (PostConfigable) savedInstanceState
					.getSerializable(PostConfigable.class.getSimpleName());
			mPostConfig = (PostConfig) savedInstanceState.getSerializable(PostConfig.class.getSimpleName());
		} else {
			mPostConfig = (PostConfig) getArguments().getSerializable(PostConfig.class.getSimpleName());
			mPostConfigable = (PostConfigable) getArguments().getSerializable(PostConfigable.class.getSimpleName());
		}
	}

	public static SVPPrintTypeOptionFragment newInstance(PostConfigable postConfigable, PostConfig pc) {
		// Both arguments must be present, since onCreate reads them back and the rows dereference
		// the config.
		if (pc == null || postConfigable == null) {
			throw new IllegalArgumentException("must pass bundle");
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable(PostConfigable.class.getSimpleName(), postConfigable);
		bundle.putSerializable(PostConfig.class.getSimpleName(), pc);
		SVPPrintTypeOptionFragment svpOptions = new SVPPrintTypeOptionFragment();
		svpOptions.setArguments(bundle);
		return svpOptions;
	}

	protected PostConfigable getDocument() {
		return mPostConfigable;
	}

	protected PostConfig getPostConfig() {
		return mPostConfig;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.print_type);
	}

	@Override
	protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {
		Color option = (Color) item;
		String txt = option.getTitle(getActivity());
		viewHolder.label.setText(txt);
		// Enum constants are singletons, so == identifies the current color reliably.
		if (option == getPostConfig().getColor()) {
			viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
		} else {
			viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Listeners receive the config before the superclass handles the back press.
		SimpleBus.getBus().post(new EventPostConfigChanged(this, getPostConfig()));
		return super.onBackPressed();
	}

	@Override
	protected void onRowSelected(int position) {
		Log.v(TAG, "onRowSelected");
		Color option = (Color) listView.getItemAtPosition(position);
		PostConfig pc = getPostConfig();
		// The color is written and the rows redrawn only when the tapped color differs from the
		// current one.
		if (pc.getColor() != option) {
			pc.setColor(option);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected Color[] getEnumValues() {
		return Color.values();
	}

}
