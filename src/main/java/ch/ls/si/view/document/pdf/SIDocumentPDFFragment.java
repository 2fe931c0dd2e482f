/*
 * Shows a document's PDF through the PDFFragment base and lets the user share it. newInstance
 * packs the document and API endpoint into arguments. onCreate restores them from saved state or
 * from those arguments. getPDFLink joins them with the current environment, the user's token, the
 * configured salt and the device language to build the download URL. The share button hands the
 * PDF file to SIPdfContentProvider and sends the returned URI through a chooser, and it is shown
 * according to the invoicing feature and the client invoicing view permission.
 */
package ch.ls.si.view.document.pdf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.fragments.PDFFragment;
import ch.ls.core.model.Permissions;
import ch.ls.core.model.User;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIPdfContentProvider;
import ch.ls.si.utilities.SIUIHandler;

import java.util.Locale;

public final class SIDocumentPDFFragment extends PDFFragment {
    private static final String    TAG = SIDocumentPDFFragment.class.getSimpleName();
    /**
     * Set in onCreate and saved in onSaveInstanceState; getPDFLink reads its id.
     */
    private SIDocument             mSIDocument;
    /**
     * API path segment such as "invoice" or "confirmation", placed right after the API root in the
     * PDF link.
     */
    private String                 mEndoint;
    /**
     * Filled by getEnvironment after the first successful lookup and reused afterwards.
     */
    private AppEnvironment         mEnvironment;

    @Override
    public Analytics.Screen getScreen() {
        return Analytics.Screen.PDF_PREVIEW;
    }

    /**
     * Both values are stored under class simple names, the same keys that onCreate and
     * onSaveInstanceState use.
     */
    public static SIDocumentPDFFragment newInstance(final SIDocument document, final String endpoint) {
        if (document == null) {
            throw new IllegalArgumentException("must pass bundle");
        }
        Bundle b = new Bundle();
        b.putSerializable(SIDocument.class.getSimpleName(), document);
        b.putSerializable(String.class.getSimpleName(), endpoint);
        SIDocumentPDFFragment f = new SIDocumentPDFFragment();
        f.setArguments(b);
        return f;
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putSerializable(SIDocument.class.getSimpleName(), mSIDocument);
        outState.putString(String.class.getSimpleName(), mEndoint);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read first; on a first creation the values come from the arguments set by
        // newInstance.
        if (savedInstanceState != null) {
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(SIDocument.class.getSimpleName());
            mEndoint = savedInstanceState.getString(String.class.getSimpleName());
        } else {
            mSIDocument = (SIDocument) getArguments().getSerializable(SIDocument.class.getSimpleName());
            mEndoint = getArguments().getString(String.class.getSimpleName());
        }
    }

    @Override
    protected void onSendPdfActionButtonClicked() {
        // preparePdfAttachment yields null when no attachment could be made, and the user then
        // only sees a toast.
        Uri uri = SIPdfContentProvider.preparePdfAttachment(getActivity() , getPDFFile());

        if (uri == null) {
            showToast(getString(R.string.an_error_occured_when_creating_attachment));
        }
        else {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The MIME type plus EXTRA_STREAM let the chooser offer apps that accept a PDF
            // attachment.
            sharingIntent.setType("application/pdf");
            sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
        }
    }

    @Override
    protected void setupFloatingActionButtonForPermission(final View view, @IdRes final int viewId){
        SIUIHandler.setupFloatingActionButtonForPermission(view, viewId, hasFeature(), hasPermission(), this );
    }

    @Override
    protected boolean hasPermission() {
        // Uses the view flag of the client invoicing permission, which is combined with hasFeature
        // when the button is set up.
        return getermissions().getAccessPermissionByType(PermissionType.CLIENT_INVOICING).view;
    }

    private Permissions getermissions(){
        return UserProfileManager.getInstance().getCurrent().getPermissions();
    }

    @Override
    protected boolean hasFeature() {
        return getermissions().getFeatureByType(FeatureType.INVOICING_AND_OFFERING);
    }
    /**
     * Example: for endpoint "invoice", id 7 and language "de", the link is the environment's full
     * API URI followed by /invoice/pdf/id/7/token/<token>/override/<salt>/language/de.
     */
    @Override
    protected String getPDFLink() throws EnvironmentNotSetException, AppEnvironment.AppEnvironmentException{
        User user = UserProfileManager.getInstance().getCurrent();
        SIDocument doc = getDocument();
        AppEnvironment env = getEnvironment();
        String link;
        link = env.getFullApiUri();
        link += "/" + mEndoint + "/pdf/";
        link += "id/" + doc.getId() + "/";
        link += "token/" + user.getToken();
        link += "/override/" + (String) ProjectConfiguration.get("SALT");
        link += "/language/" + Locale.getDefault().getLanguage();
        // the link carries the user token and the salt, so only the document id is logged
        d("pdf link prepared for id " + doc.getId());
        return link;
    }

    /**
     * Keeps the first environment returned; if the lookup throws, the field stays null and the
     * next call tries again.
     */
    protected AppEnvironment getEnvironment() throws EnvironmentNotSetException {
        if (mEnvironment == null) {
            mEnvironment = AppEnvironment.getEnvironment();
        }
        return mEnvironment;
    }

    private SIDocument getDocument() {
        return mSIDocument;
    }
}
