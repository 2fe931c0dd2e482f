/*
 * Lists every Speed value as an option row, labeled with the title that Speed gives for the
 * current activity. The document and PostConfig come from the fragment arguments on first
 * creation, or from saved state after recreation. Both are saved again whenever the fragment saves
 * its state.
 */
package ch.ls.si.view.document.send.post;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.model.PostConfig;
import ch.ls.core.model.Speed;
import ch.ls.si.model.SIDocument;

public final class SVPSpeedOptionFragment extends EnumOptionsFragment
{
	private static final String TAG = SVPSpeedOptionFragment.class
			.getSimpleName();
	private SIDocument mSIDocument;
	private PostConfig mPostConfig;

	/**
	 * Returns the document restored in onCreate, and stays null before onCreate has run.
	 */
	protected SIDocument getDocument()
	{
		return mSIDocument;
	}

	public static SVPSpeedOptionFragment newInstance(final SIDocument documentData,
			final PostConfig postConfig)
	{
		// Both values are required and are stored under their class simple names, which onCreate
		// and onSaveInstanceState also use as keys.
		if (documentData == null || postConfig == null)
			throw new IllegalArgumentException("must pass bundle");

		final Bundle b = new Bundle();
		b.putSerializable(SIDocument.class.getSimpleName(), documentData);
		b.putSerializable(PostConfig.class.getSimpleName(), postConfig);
		final SVPSpeedOptionFragment fragment = new SVPSpeedOptionFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		outState.putSerializable(SIDocument.class.getSimpleName(), mSIDocument);
		outState.putSerializable(PostConfig.class.getSimpleName(), mPostConfig);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Saved state takes priority over arguments when the fragment is recreated.
		if (savedInstanceState != null)
		{
			mSIDocument = (SIDocument) savedInstanceState
					.getSerializable(SIDocument.class.getSimpleName());
			mPostConfig = (PostConfig) savedInstanceState.getSerializable(PostConfig.class.getSimpleName());

		} else
		{
			mSIDocument = (SIDocument) getArguments().getSerializable(
					SIDocument.class.getSimpleName());
			mPostConfig = (PostConfig) getArguments().getSerializable(PostConfig.class.getSimpleName());
		}
	}

	@Override
	public String getActionBarTitle()
	{
		return getString(R.string.speed);
	}

	@Override
	protected void setupAdapterRow(final Object item,
			final OptionsViewHolder viewHolder)
	{

		// The cast matches the rows supplied by getEnumValues, which are all Speed values.
		final Speed option = (Speed) item;
		final String txt = option.getTitle(getActivity());
		viewHolder.label.setText(txt);
	}

	@Override
	protected void onRowSelected(final int position)
	{
		Log.v(TAG, "onRowSelected");

	}

	@Override
	protected Speed[] getEnumValues()
	{
		// Each call returns every Speed constant in declaration order.
		return Speed.values();
	}

}
