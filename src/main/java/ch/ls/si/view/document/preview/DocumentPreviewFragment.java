/*
 * Base fragment that previews one document as a pager of server-rendered page images, with a
 * floating action menu for status change, sending, PDF, duplicate, edit and payments. Subclasses
 * supply the endpoint, permissions, statuses, title and the edit and duplicate actions. The
 * endpoint feeds both the preview image links and the PDF, status and send screens. The document
 * and a flow id are restored in onCreate and saved when state is saved. Bus events either swap in
 * a modified document for the same flow id or mark the preview stale, and onResume rebuilds the
 * pager when mShouldReloadPreview is set.
 */
package ch.ls.si.view.document.preview;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.fragments.ImagePagerFragment;
import ch.ls.core.helpers.PagerPage;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.User;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventDocumentChanged;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.SIDocument;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIUIHandler;
import ch.ls.si.utilities.SendDialogHandler;
import ch.ls.si.utilities.StatusChangeHandler;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.document.EditDocumentFragment;
import ch.ls.si.view.document.pdf.SIDocumentPDFFragment;
import ch.ls.si.view.document.register_payment.PaymentsSwipeListFragment;
import ch.ls.si.view.helpers.StatusChangeAble;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.LruCache;

public abstract class DocumentPreviewFragment extends ImagePagerFragment
        implements StatusChangeAble, View.OnClickListener {
    private static final String       TAG       = DocumentPreviewFragment.class.getSimpleName();
    private static final String KEY_DOCUMENT  = "KEY_DOCUMENT";
    private static final String KEY_FLOW_ID   = "KEY_FLOW_ID";
    /**
     * Created on the first getAdapter call and reused afterwards.
     */
    private DocumentsImagePager mAdapter;
    private AppEnvironment      mEnvironment;
    /**
     * Set by the event listeners; onResume clears it and reloads the pager.
     */
    protected boolean           mShouldReloadPreview;
    private FloatingActionsMenu mFloatingActionsMenu;
    /**
     * Zero means no flow id yet; setupArgs never stores one, so getFlowId creates it on demand.
     */
    private int                 mFlowId;
    private SIDocument          mSIDocument;

    /**
     * Only the document goes into the arguments, and a null document throws before any bundle is
     * set.
     */
    protected static void setupArgs(SIDocument doc, final DocumentPreviewFragment fragment) throws WrongFragmentArgumentsException {
        if (doc == null) {
            throw new WrongFragmentArgumentsException("document may not be null");
        }
        Bundle b = new Bundle();
        b.putSerializable(KEY_DOCUMENT, doc);
        fragment.setArguments(b);
    }

    @Override
    public Analytics.Screen getScreen() {
        return Analytics.Screen.DOCUMENT_PREVIEW;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_document_preview, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFloatingActionsMenu = (FloatingActionsMenu) view.findViewById(R.id.floatingActionsMenu);
        // The settings button only toggles the menu open or closed; its icon is a menu drawable
        // tinted with the theme's contactTabTextColor.
        FloatingActionButton mFloatingActionButtonSettings = (FloatingActionButton) view.findViewById(R.id.floatingActionButtonSettings);

        final TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.contactTabTextColor, typedValue, true);
        final MaterialMenuDrawable mDrawable = new MaterialMenuDrawable(getActivity(), typedValue.data, MaterialMenuDrawable.Stroke.THIN);

        mFloatingActionButtonSettings.setImageDrawable(mDrawable);
        mFloatingActionButtonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFloatingActionsMenu.isExpanded()) {
                    mFloatingActionsMenu.collapse();
                } else {
                    mFloatingActionsMenu.expand();
                }
            }
        });

        // Each action button depends on hasFeature plus one flag: edit for status change, manage
        // for send by default, view for PDF, and the DOCUMENT_FUNCTIONALITY project setting for
        // duplicate and edit.
        AccessPermissions perms = getPermissions();
        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonChangeStatus, hasFeature(), perms.edit, this);

        setupFloatingActionButtonSend(view, perms);

        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonPdf, hasFeature(), perms.view, this);
        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonDuplicate, hasFeature(), (Boolean) ProjectConfiguration.get("DOCUMENT_FUNCTIONALITY"), this);
        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonEdit, hasFeature(), (Boolean) ProjectConfiguration.get("DOCUMENT_FUNCTIONALITY"), this);

        // Payments appear only for non-recurring invoices the user may manage, and then depend on
        // the view flag; in every other case the button is hidden.
        if (getDocument() instanceof NonrecurringInvoice && perms.manage) {
            SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonPayments, hasFeature(), perms.view, this);
        } else {
            view.findViewById(R.id.floatingActionButtonPayments).setVisibility(View.GONE);
        }
    }

    /**
     * Overridable hook so that a subclass can gate the send button differently.
     */
    protected void setupFloatingActionButtonSend(View view, AccessPermissions perms) {
        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonSend, hasFeature(), perms.manage, this);
    }

    protected abstract AccessPermissions getPermissions();

    private boolean hasFeature() {
        return UserProfileManager.getInstance().getCurrent().getPermissions().getFeatureByType(FeatureType.INVOICING_AND_OFFERING);
    }

    @Override
    public void onClick(View v) {

        // Repeated fast taps are dropped so that one action is not started twice.
        if (UIHandler.isDoubleClick()) {
            return;
        }

        // library R.id values are not constant, so no switch
        int id = v.getId();
        // Each branch collapses the menu before acting, so the menu is closed when the next screen
        // or dialog appears.
        if (id == R.id.floatingActionButtonChangeStatus) {
            mFloatingActionsMenu.collapse();

            new StatusChangeHandler(this, getDocument(), getPossibleStatuses()).build(getApiEndpoint());
        } else if (id == R.id.floatingActionButtonSend) {
            mFloatingActionsMenu.collapse();

            SendDialogHandler.with(this).forDocument(getDocument()).show(getApiEndpoint());
        } else if (id == R.id.floatingActionButtonPdf) {
            mFloatingActionsMenu.collapse();

            SIDocumentPDFFragment fragment = SIDocumentPDFFragment.newInstance(getDocument(), getApiEndpoint());
            addFragment(fragment);
        } else if (id == R.id.floatingActionButtonDuplicate) {
            mFloatingActionsMenu.collapse();

            onActionDuplicateClicked();
        } else if (id == R.id.floatingActionButtonEdit) {
            mFloatingActionsMenu.collapse();
            onEditActionClicked();
        } else if (id == R.id.floatingActionButtonPayments) {
            mFloatingActionsMenu.collapse();
            // The cast holds because onViewCreated only sets up this button for
            // NonrecurringInvoice documents.
            PaymentsSwipeListFragment pslf = PaymentsSwipeListFragment.newInstance((NonrecurringInvoice) getDocument());
            addFragment(pslf);
        }
    }

    protected abstract void onEditActionClicked();

    protected abstract void onActionDuplicateClicked();

    /**
     * Final so that every subclass saves the same two values. Saving the flow id keeps the same id
     * after recreation, which the modified-document listener compares against.
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        outState.putSerializable(KEY_DOCUMENT, mSIDocument);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mSIDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
        // Registered after the document is restored, since both handlers read getDocument.
        addEventReciever(new EventListener());
    }

    /**
     * Example: a fragment built with setupArgs reads 0 in onCreate, so the first call here creates
     * an id and stores it. Later calls and saved state keep that value.
     */
    public int getFlowId() {
        if (mFlowId == 0)
            mFlowId = FragmentHandler.createFlowId();
        return mFlowId;
    }

    protected final SIDocument getDocument() {
        return mSIDocument;
    }

    @Override
    public String getActionBarTitle() {
        // Example: with title "Invoice", number "A-17" and a prefix format "%s No.", the result is
        // "Invoice No. A-17"; with an empty number the plain title is returned.
        String title = getString(getDocument().getType().getTitle());
        String number = getDocument().getNumber();
        if (!StringHandler.isEmptyString(number)) {
            String regex = getString(R.string.document_number_prefix);
            String txt = String.format(regex, title);
            title = txt + " " + number;
        }

        return title;
    }

    @Override
    protected ImagePagerFragment.PreviewImagePager getAdapter() {
        // Example: a document with 3 pages gets links for pages 1, 2 and 3. If the environment
        // lookup or URI fails, an empty pager is built instead.
        PagerPage[] pages;
        try {
            final int p = getDocument().pages == 0 ? 1 : getDocument().pages; // always show at least one page
            pages = new PagerPage[p];
            for (int i = 0; i < pages.length; i++) {
                int dId = getDocument().id;
                String link = getLink(dId, i + 1);
                pages[i] = new PagerPage(link, getString(getDocument().getType().getTitle()));
            }
        } catch (EnvironmentNotSetException | AppEnvironment.AppEnvironmentException e) {
            pages = new PagerPage[0];
        }
        return getAdapter(pages);
    }

    /**
     * Only the pages from the first call are used; later calls return the existing pager
     * unchanged.
     */
    protected ImagePagerFragment.PreviewImagePager getAdapter(final PagerPage[] pages) {
        if (mAdapter == null)
            mAdapter = new DocumentsImagePager(pages);
        return mAdapter;
    }


    public abstract String getApiEndpoint();

    /**
     * Keeps the first environment found; a lookup that throws leaves the cache empty so the next
     * call can retry.
     */
    protected AppEnvironment getEnvironment() throws EnvironmentNotSetException {
        if (mEnvironment == null) {
            mEnvironment = AppEnvironment.getEnvironment();
        }
        return mEnvironment;
    }

    @Override
    protected void onPageChanged(int position, final String title) {

    }

    /**
     * Page numbers start at 1. For example, document 7, page 2 with endpoint "invoice" gives <API
     * URI>/invoice/preview/id/7/size/1240/page/2/token/<token>.
     */
    private String getLink(int documentId, int current) throws EnvironmentNotSetException, AppEnvironment.AppEnvironmentException {
        User user = UserProfileManager.getInstance().getCurrent();
        String link;
        AppEnvironment env = getEnvironment();
        link = env.getFullApiUri();
        link += "/" + getApiEndpoint() + "/preview/";
        link += "id/" + documentId + "/";
        link += "size/1240/";
        link += "page/" + current + "/";
        link += "token/" + user.getToken();
        // the link carries the user token, so only id and page are logged
        d("preview link prepared for id " + documentId + ", page " + current);
        return link;
    }

    protected abstract String getDocumentTitle();

    protected abstract DocumentStatus[] getPossibleStatuses();

    @Override
    public void onListItemUpdated(DocumentStatus documentData) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading so that one pending change triggers one reload.
        if (mShouldReloadPreview) {
            mShouldReloadPreview = false;
            doResetPager();
        }
    }

    /**
     * Shared by onResume, resetPager(SIDocument) and subclass listeners; the last step rebuilds
     * the pages through the base resetPager.
     */
    protected void doResetPager() {
        LruCache lruCache = new LruCache(getActivity());
        lruCache.clear();
        resetPager();
    }

    /**
     * Swaps in the new document and reloads at once. The flag also stays set, so the next onResume
     * reloads again.
     */
    private void resetPager(SIDocument document) {
        this.mSIDocument = document;
        mShouldReloadPreview = true;
        doResetPager();
    }

    public class DocumentsImagePager extends ImagePagerFragment.PreviewImagePager {

        public DocumentsImagePager(PagerPage[] pages) {
            super(pages);
        }
    }

    private class EventListener {
        @Subscribe
        public void onEventDocumentModified(EditDocumentFragment.EventDocumentModified event) {
            // Only edits from this preview's flow replace the document being shown.
            if (getFlowId() == event.getFlowId()) {
                resetPager(event.getDocument());
            }
        }

        @Subscribe
        public void onEventDocumentChanged(EventDocumentChanged event) {
            SIDocument document = getDocument();
            // Matching uses SIDocument.equals. A match only marks the preview stale, and the
            // reload waits for onResume.
            if (document.equals(event.document)) {
                mShouldReloadPreview = true;
            }
        }
    }
}
