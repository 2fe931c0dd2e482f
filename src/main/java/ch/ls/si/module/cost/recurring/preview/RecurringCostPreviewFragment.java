/*
 * Shows an image preview of one recurring cost and opens its PDF on request. The cost goes into
 * the argument bundle in newInstance and is restored in onCreate. From then on getLink,
 * getActionBarTitle and the document action all use it.
 */
package ch.ls.si.module.cost.recurring.preview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import ch.ls.ProjectConfiguration;
import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.model.User;
import ch.ls.si.module.cost.base.CostPreviewFragment;
import ch.ls.si.module.cost.recurring.model.RecurringCost;
import ch.ls.si.session.UserProfileManager;

import java.util.Locale;

public class RecurringCostPreviewFragment extends CostPreviewFragment {

	private static final String TAG = RecurringCostPreviewFragment.class.getSimpleName();
	/**
	 * This key is separate from the PDF fragment's key; each fragment reads only its own bundle.
	 */
	private static String KEY_COST = "COST";

	@Nullable
	private RecurringCost mCost;

	/**
	 * Unlike the PDF fragment, this accepts a null cost; getLink then throws and the title falls
	 * back to the superclass default.
	 */
	public static RecurringCostPreviewFragment newInstance(RecurringCost cost){
		RecurringCostPreviewFragment fragment = new RecurringCostPreviewFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_COST, cost);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	protected boolean onActionDocumentClicked() {
		// Passes the stored cost on; if it is null, RecurringCostPDFFragment.newInstance throws
		// IllegalArgumentException. Returning true reports the action as handled.
		addFragment(RecurringCostPDFFragment.newInstance(mCost));
		return true;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCost = getArguments().getParcelable(KEY_COST);
	}

	@Override
	protected String getLink() throws EnvironmentNotSetException, AppEnvironment.AppEnvironmentException, Exception {
		// Throws instead of returning null, so the base class gets an exception rather than a null
		// link.
		if (mCost == null) {
			throw new Exception("Link could not be created because Cost is null");
		}

		User user = UserProfileManager.getInstance().getCurrent();
		AppEnvironment env = AppEnvironment.getEnvironment();

		String link = env.getFullApiUri();
		link += "/costrecurring/preview/";
		link += "id/" + mCost.getId() + "/";
		// The preview always asks for page 1 at the fixed size 972.
		link += "size/972/page/1/";
		link += "token/" + user.getToken();
		link += "/override/" + ProjectConfiguration.get("SALT");
		link += "/language/" + Locale.getDefault().getLanguage();

		// the link carries the user token and salt, so only the id is logged
		Log.v(TAG, "preview link created for id=" + mCost.getId());

		return link;
	}

	@Override
	public String getActionBarTitle() {
		// Uses the creditor name as the title once a cost is loaded.
		if (mCost != null) {
			return mCost.getCreditor_name();
		}
		return super.getActionBarTitle();
	}
}
