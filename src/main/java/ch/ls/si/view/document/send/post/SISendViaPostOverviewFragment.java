/*
 * Shows the overview for sending a document by post. It holds the document, the request endpoint
 * and the PostConfig, and supplies them to the shared base fragment through its overrides. On
 * first creation it clears the config and asks a lazily built SIPostConfigService to request the
 * default post settings, with a progress indicator shown. setPostConfig stores whatever config it
 * is handed. After recreation the document, endpoint and config come back from saved state, and no
 * new request is started.
 */
package ch.ls.si.view.document.send.post;

import android.app.Dialog;
import android.os.Bundle;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.SendViaPostOverviewFragment;
import ch.ls.core.model.PostConfig;
import ch.ls.core.model.helpers.PostConfigable;
import ch.ls.core.model.service.PostConfigService;
import ch.ls.core.utils.DialogMaker;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.service.SIPostConfigService;
import ch.ls.si.utilities.SIDialogMaker;

/**
 * @see ch.ls.core.fragments.SendViaPostOverviewFragment
 */
public final class SISendViaPostOverviewFragment extends SendViaPostOverviewFragment
        implements PostConfigService.PostConfigServicable {

    @SuppressWarnings("unused")
    private static final String TAG = SISendViaPostOverviewFragment.class.getSimpleName();

    private SIDocument mSIDocument;
    private PostConfig mPostConfig;

    private PostConfigService mPostConfigService;
    private String mEndpoint;

    @Override
    protected PostConfigService getService() {
        // Built once with this fragment as the delegate, and reused for every later call.
        if (this.mPostConfigService == null)
            this.mPostConfigService = SIPostConfigService.createForDelegate(this);
        return this.mPostConfigService;
    }

    @Override
    protected void setPostConfig(final PostConfig postConfig) {
        this.mPostConfig = postConfig;
    }

    @Override
    protected String getEndpoint() {
        return mEndpoint;
    }

    @Override
    protected String getEndpointForDefaults() {
        // For endpoint "E" and document id 42, this gives "E/postdefaults/id/42".
        return getEndpoint() + "/postdefaults/id/" + this.mSIDocument.getId();
    }

    @Override
    protected PostConfig getPostConfig() {
        return this.mPostConfig;
    }

    @Override
    protected PostConfigable getPostConfigable() {
        return this.mSIDocument;
    }

    /**
     * @param document the document for the config
     * @param endpoint the endpoint for the requests
     * @return a new instance of this fragment
     */
    public static SISendViaPostOverviewFragment newInstance(final SIDocument document,
                                                            final String endpoint) {
        // Only the document is checked, so the endpoint may be null.
        if (document == null)
            throw new IllegalArgumentException("must pass bundle");

        final Bundle b = new Bundle();
        b.putSerializable(SIDocument.class.getSimpleName(), document);
        b.putSerializable(String.class.getSimpleName(), endpoint);
        final SISendViaPostOverviewFragment fragment = new SISendViaPostOverviewFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putSerializable(SIDocument.class.getSimpleName(), this.mSIDocument);
        outState.putString(String.class.getSimpleName(), this.mEndpoint);
        // Saving the config keeps loaded defaults after recreation, because onCreate only requests
        // defaults when there is no saved state.
        outState.putSerializable(PostConfig.class.getSimpleName(), this.mPostConfig);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.mSIDocument = (SIDocument) savedInstanceState.getSerializable(
                    SIDocument.class.getSimpleName());
            this.mPostConfig = (PostConfig) savedInstanceState.getSerializable(
                    PostConfig.class.getSimpleName());
            this.mEndpoint = savedInstanceState.getString(
                    String.class.getSimpleName());

        } else {
            this.mSIDocument = (SIDocument) getArguments().getSerializable(
                    SIDocument.class.getSimpleName());
            this.mEndpoint = getArguments().getString(String.class.getSimpleName());

            // The config stays null until a config is passed to setPostConfig.
            this.mPostConfig = null;
            try {
                getService().startRequestDefault(this.mSIDocument, this.mEndpoint);
                // Progress is shown only after the request starts without throwing. On failure the
                // exception is reported, progress is hidden and a toast is shown instead.
                showProgress(true);
            } catch (Exception e) {
                Analytics.reportException(e);
                showProgress(false);
                showToast(R.string.something_went_wrong);
            }
        }
    }

    @Override
    protected final Dialog getDialog() throws DialogMaker.DialogMakerException {
        // The dialog comes from SIDialogMaker, and the method is final so subclasses cannot change
        // it.
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

}
