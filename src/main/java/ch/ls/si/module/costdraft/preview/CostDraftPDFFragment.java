/*
 * Shows a cost draft as a PDF and lets the user share it. newInstance stores the draft in the
 * arguments bundle, and onCreate reads it back into mCostDraft. getPDFLink builds the download URL
 * from that draft, the current user's token and a configured value. The base PDFFragment decides
 * when the link, the share action and the permission checks are used. The send action hands the
 * PDF file to SIPdfContentProvider and offers the resulting Uri to other apps through a chooser.
 */
package ch.ls.si.module.costdraft.preview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.fragments.PDFFragment;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.Permissions;
import ch.ls.core.model.User;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.module.costdraft.model.CostDraft;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIPdfContentProvider;
import ch.ls.si.utilities.SIUIHandler;

public final class CostDraftPDFFragment extends PDFFragment {

    private final static String TAG = CostDraftPDFFragment.class.getSimpleName();

    /**
     * Bundle key for the draft; newInstance writes it and onCreate reads it.
     */
    private static final String KEY_COST_DRAFT = "KEY_COST_DRAFT";

    //endpoint data
    @Nullable
    private CostDraft mCostDraft;

    @Override
    public Analytics.Screen getScreen() {
        return Analytics.Screen.PDF_PREVIEW;
    }

    /**
     * Public API
     */
    public static CostDraftPDFFragment newInstance(final CostDraft costDraft) {
        // Rejecting null here means the arguments bundle always holds a draft when the fragment is
        // built through this factory.
        if (costDraft == null) {
            throw new IllegalArgumentException("must pass bundle");
        }
        final CostDraftPDFFragment fragment = new CostDraftPDFFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_COST_DRAFT, costDraft);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from the arguments in onCreate brings the draft back whenever the fragment is
        // recreated, because Android keeps fragment arguments.
        mCostDraft = getArguments().getParcelable(KEY_COST_DRAFT);
    }

    @Override
    protected void onSendPdfActionButtonClicked() {
        // The provider returns null when it cannot prepare the attachment; in that case a toast is
        // shown and nothing is shared.
        final Uri streamUri = SIPdfContentProvider.preparePdfAttachment(getActivity(), getPDFFile());
        if (streamUri == null) {
            showToast(getString(R.string.an_error_occured_when_creating_attachment));
            return;
        }

        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setType("application/pdf");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, streamUri);
        // The chooser lets the user pick the receiving app and is titled with the share_via
        // string.
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
    }

    @Override
    protected void setupFloatingActionButtonForPermission(final View view, @IdRes final int resId) {
        // The button setup gets both results, the feature check and the cost view permission, so
        // SIUIHandler can decide based on each.
        SIUIHandler.setupFloatingActionButtonForPermission(view, resId, hasFeature(), hasPermission(), this);
    }

    @Override
    protected boolean hasPermission() {
        final Permissions permissions = getermissions();
        // Uses the view flag of the current user's COSTS access permission.
        final AccessPermissions accessPermission = permissions.getAccessPermissionByType(PermissionType.COSTS);
        return accessPermission.view;
    }

    private Permissions getermissions() {
        final User userCurrent = UserProfileManager.getInstance().getCurrent();
        return userCurrent.getPermissions();
    }

    @Override
    protected boolean hasFeature() {
        // The feature check uses the CREDITORS feature type, not a cost-specific one.
        return getermissions().getFeatureByType(FeatureType.CREDITORS);
    }

    @Override
    protected String getPDFLink() throws EnvironmentNotSetException, AppEnvironment.AppEnvironmentException {
        // Returns null when no draft is set; otherwise, for id 42, the result is the API base
        // followed by /costdraft/pdf/id/42/token/<user token>/override/<SALT value>.
        String link = null;
        if (mCostDraft != null) {
            User user = UserProfileManager.getInstance().getCurrent();
            AppEnvironment environment = AppEnvironment.getEnvironment();
            link = environment.getFullApiUri();
            link += "/costdraft/pdf/";
            link += "id/" + mCostDraft.getId() + "/";
            link += "token/" + user.getToken() + "/";
            link += "override/" + ProjectConfiguration.get("SALT");
            // the link carries the token and salt, so only the id is logged
            d("pdf link created for id=" + mCostDraft.getId());
        }
        return link;
    }

}
