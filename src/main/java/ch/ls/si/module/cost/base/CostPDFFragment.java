/*
 * Specializes the shared PDF viewer for cost documents: it reports the PDF preview screen to
 * analytics, shares the PDF file through the system chooser, and makes the floating action button
 * depend on the current user's permissions. hasPermission and hasFeature both read the permissions
 * of the profile held by UserProfileManager, so a current user must be set before either is
 * called.
 */
package ch.ls.si.module.cost.base;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.PDFFragment;
import ch.ls.core.model.Permissions;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIPdfContentProvider;
import ch.ls.si.utilities.SIUIHandler;

public abstract class CostPDFFragment extends PDFFragment
{
    private static final String TAG = CostPDFFragment.class.getSimpleName();

    @Override
    public Analytics.Screen getScreen()
    {
        return Analytics.Screen.PDF_PREVIEW;
    }

    @Override
    protected void onSendPdfActionButtonClicked()
    {
        // A null Uri means the attachment could not be prepared, so the user gets a toast and no
        // share intent is started.
        Uri uri = SIPdfContentProvider.preparePdfAttachment(getActivity(), getPDFFile());
        if (uri == null)
        {
            showToast(getString(R.string.an_error_occured_when_creating_attachment));
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
        }
    }

    @Override
    protected void setupFloatingActionButtonForPermission(View view, @IdRes int ViewId)
    {
        SIUIHandler.setupFloatingActionButtonForPermission(view, ViewId, hasFeature(), hasPermission(), this);
    }

    /**
     * True only when the COSTS access permission of the current user allows viewing.
     */
    @Override
    protected boolean hasPermission()
    {
        return getermissions().getAccessPermissionByType(PermissionType.COSTS).view;
    }

    private Permissions getermissions()
    {
        return UserProfileManager.getInstance().getCurrent().getPermissions();
    }

    @Override
    protected boolean hasFeature()
    {
        return getermissions().getFeatureByType(FeatureType.CREDITORS);
    }


}
