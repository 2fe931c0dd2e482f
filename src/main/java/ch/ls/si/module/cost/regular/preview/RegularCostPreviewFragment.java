/*
 * Shows a rendered preview of one cost and opens the PDF fragment for the same Cost when the
 * document action is clicked. As with the PDF fragment, newInstance stores the Cost in the
 * arguments and onCreate restores it. getLink builds the preview URL from the API base, the cost
 * id, fixed size and page segments, the user token, a configured SALT value and the device
 * language. The action bar title uses the cost number when a cost is present.
 */
package ch.ls.si.module.cost.regular.preview;

import android.os.Bundle;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.model.User;
import ch.ls.si.module.cost.base.CostPreviewFragment;
import ch.ls.si.module.cost.regular.model.Cost;
import ch.ls.si.session.UserProfileManager;

import java.util.Locale;

public class RegularCostPreviewFragment extends CostPreviewFragment {

    /**
     * Differs from the PDF fragment's "cost" key; each fragment reads only its own arguments.
     */
    private static String KEY_COST = "COST";

    @Nullable
    private Cost mCost;

    public static RegularCostPreviewFragment newInstance(Cost cost) {
        // A null cost is not rejected here: getLink then throws, and a document click would hit
        // the IllegalArgumentException in RegularCostPDFFragment.newInstance.
        RegularCostPreviewFragment fragment = new RegularCostPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_COST, cost);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean onActionDocumentClicked() {
        // Returning true marks the click as handled.
        addFragment(RegularCostPDFFragment.newInstance(mCost));
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCost = getArguments().getParcelable(KEY_COST);
    }

    @Override
    protected String getLink() throws EnvironmentNotSetException, AppEnvironment.AppEnvironmentException, Exception {
        // Unlike the PDF fragment, a missing cost is reported by throwing rather than by returning
        // null.
        if (mCost == null) {
            throw new Exception("Link could not be created because Cost is null");
        }
        User user = UserProfileManager.getInstance().getCurrent();
        AppEnvironment env = AppEnvironment.getEnvironment();

        // With cost id 42 and an English device this builds
        // <api>/cost/preview/id/42/size/1240/page/1/token/<token>/override/<salt>/language/en.
        String link = env.getFullApiUri();
        link += "/cost/preview/";
        link += "id/" + mCost.getId() + "/";
        link += "size/1240/page/1/";
        link += "token/" + user.getToken();
        // The SALT entry is cast to String, so a non-String value would raise ClassCastException.
        link += "/override/" + (String) ProjectConfiguration.get("SALT");
        // Uses only the language code of the default locale, for example de, without the country.
        link += "/language/" + Locale.getDefault().getLanguage();

        // the link carries the user token and salt, so only the cost id is logged
        d("link created for cost id=" + mCost.getId());

        return link;
    }

    @Override
    public String getActionBarTitle() {
        // Falls back to the base class title when there is no cost.
        return mCost != null ? getString(R.string.number_prefix, mCost.getNumber()) : super.getActionBarTitle();
    }

}
