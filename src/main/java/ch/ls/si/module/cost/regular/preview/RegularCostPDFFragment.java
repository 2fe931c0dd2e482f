/*
 * Shows the PDF of one cost. newInstance stores the Cost in the fragment arguments, onCreate
 * restores it into mCost, and getPDFLink, which is declared in CostPDFFragment, builds the
 * download URL from the environment's API base, the cost id and the current user's token. The link
 * is null when no cost is present.
 */
package ch.ls.si.module.cost.regular.preview;

import android.os.Bundle;
import android.support.annotation.Nullable;

import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.model.User;
import ch.ls.si.module.cost.base.CostPDFFragment;
import ch.ls.si.module.cost.regular.model.Cost;
import ch.ls.si.session.UserProfileManager;

public class RegularCostPDFFragment extends CostPDFFragment {

    private static final String KEY_COST = "cost";

    @Nullable
    private Cost mCost;

    public static RegularCostPDFFragment newInstance(Cost cost) {
        // Rejecting null here means mCost stays null only if the arguments lack the key.
        if (cost == null) throw new IllegalArgumentException("must pass bundle");
        RegularCostPDFFragment fragment = new RegularCostPDFFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_COST, cost);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive fragment recreation, so the Cost is re-read on each onCreate instead
        // of being kept in saved state.
        mCost = getArguments().getParcelable(KEY_COST);
    }

    @Override
    protected String getPDFLink() throws EnvironmentNotSetException, AppEnvironment.AppEnvironmentException {

        // Stays null when there is no cost, and that null is what the method returns.
        String link = null;

        if (mCost != null) {

            User user = UserProfileManager.getInstance().getCurrent();
            AppEnvironment env = AppEnvironment.getEnvironment();

            // With cost id 42 this gives <api>/cost/pdf/id/42/token/<token>, with no trailing
            // slash after the token.
            link = env.getFullApiUri();
            link += "/cost/pdf/";
            link += "id/" + mCost.getId() + "/";
            link += "token/" + user.getToken();

            // the link carries the user token, so only the cost id is logged
            d("link created for cost id=" + mCost.getId());

        }

        return link;

    }
}
