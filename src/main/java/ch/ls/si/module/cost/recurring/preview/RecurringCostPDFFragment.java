/*
 * Shows the PDF of one recurring cost by building its download URL for the CostPDFFragment base
 * class. The cost is passed in the argument bundle by newInstance and read back in onCreate, so
 * getPDFLink depends on onCreate having run.
 */
package ch.ls.si.module.cost.recurring.preview;

import android.os.Bundle;
import android.support.annotation.Nullable;

import ch.ls.ProjectConfiguration;
import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.model.User;
import ch.ls.si.module.cost.base.CostPDFFragment;
import ch.ls.si.module.cost.recurring.model.RecurringCost;
import ch.ls.si.session.UserProfileManager;

import java.util.Locale;

public class RecurringCostPDFFragment extends CostPDFFragment {

    private static final String KEY_COST = "cost";

    @Nullable
    private RecurringCost mCost;

    /**
     * Rejects a null cost here, so a fragment created this way always has a cost in its arguments.
     */
    public static RecurringCostPDFFragment newInstance(RecurringCost cost){
        if(cost == null)
            throw new IllegalArgumentException("must pass bundle");

        RecurringCostPDFFragment fragment = new RecurringCostPDFFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_COST, cost);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the key written by newInstance; a fragment created without it would find no
        // arguments to read.
        mCost = getArguments().getParcelable(KEY_COST);
    }

    /**
     * Returns null when no cost is set. Otherwise it joins the API base with the id, the current
     * user's token, the configured SALT and the device language, for example base +
     * "/costrecurring/pdf/id/42/token/…/override/…/language/de".
     */
    @Override
    protected String getPDFLink() throws EnvironmentNotSetException, AppEnvironment.AppEnvironmentException {
        String link = null;

        if(mCost != null) {
            User user = UserProfileManager.getInstance().getCurrent();
            AppEnvironment env = AppEnvironment.getEnvironment();

            link = env.getFullApiUri();
            link += "/costrecurring/pdf/";
            link += "id/" + mCost.getId() + "/";
            link += "token/" + user.getToken();
            link += "/override/" + ProjectConfiguration.get("SALT");
            link += "/language/" + Locale.getDefault().getLanguage();

            // the link carries the user token and salt, so only the id is logged
            d("pdf link created for id=" + mCost.getId());
        }

        return link;
    }
}
