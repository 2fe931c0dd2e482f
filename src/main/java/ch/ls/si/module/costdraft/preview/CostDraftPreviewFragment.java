/*
 * Shows a cost draft's attachment pages as zoomable images and opens the PDF view from its menu.
 * The draft travels in the arguments bundle and is read in onCreate. onViewCreated asks getLink
 * for one preview URL per page. It then adds an ImageViewTouch for each URL to the imageContainer
 * layout and has Picasso load the image into it. The document menu item pushes a
 * CostDraftPDFFragment for the same draft.
 */
package ch.ls.si.module.costdraft.preview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ch.dorroria.basecore.R;
import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.User;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.module.costdraft.model.CostDraft;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.BaseException;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import emilsjolander.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

public final class CostDraftPreviewFragment extends UIBaseFragment {
    private final static String TAG = CostDraftPreviewFragment.class.getSimpleName();

    /**
     * Holds the same string as the PDF fragment's key, but each fragment reads only its own
     * arguments bundle.
     */
    private static String KEY_COST_DRAFT = "KEY_COST_DRAFT";

    //endpoint data
    @Nullable
    private CostDraft mCostDraft;


    /**
     * Unlike the PDF fragment's factory, this one accepts a null draft; the PDF fragment's
     * newInstance throws IllegalArgumentException if it later receives that null.
     */
    public static CostDraftPreviewFragment newInstance(final CostDraft costDraft) {
        final CostDraftPreviewFragment fragment = new CostDraftPreviewFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_COST_DRAFT, costDraft);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.document, menu);
        super.onCreateOptionsMenu(menu
                , inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Handles only the document item here; every other item goes to the base class.
        return itemId == R.id.action_document ? onActionDocumentClicked() : super.onOptionsItemSelected(item);
    }

    private boolean onActionDocumentClicked() {
        // Opens the PDF view for the same draft and reports the event as handled.
        addFragment(CostDraftPDFFragment.newInstance(mCostDraft));
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCostDraft = getArguments().getParcelable(KEY_COST_DRAFT);
    }

    protected AccessPermissions getPermissions() {
        final User user = UserProfileManager.getInstance().getCurrent();
        // Returns the current user's access permission for the RECEIPT type.
        return user.getPermissions().getAccessPermissionByType(PermissionType.RECEIPT);
    }

    /**
     * Creates API uris which render the cost image preview, one per page
     * @return preview links
     * @throws EnvironmentNotSetException if the environment is not set
     * @throws AppEnvironment.AppEnvironmentException if environment could not be initialized
     */
    private List<String> getLink() throws EnvironmentNotSetException, AppEnvironment.AppEnvironmentException, Exception {
        // if mCostDraft is null
        if (mCostDraft == null) {
            // onViewCreated catches this, so a missing draft leaves the page area empty instead of
            // failing.
            throw new Exception("Link could not be created because Cost is null");
        }

        final List<String> previewStrings = new ArrayList<>();

        // fetch user and env
        final User user = UserProfileManager.getInstance().getCurrent();
        final AppEnvironment env = AppEnvironment.getEnvironment();

        // loop through the desired pages

        // build preview link and add it to the list...
        for (byte i = 1; i <= mCostDraft.getAttachment_pages(); i++) {
            String link = env.getFullApiUri();
            link += "/costdraft/preview/";
            link += "id/" + mCostDraft.getId() + "/";
            link += "size/" + 1240 + "/"; // magic number for now
            link += "page/" + i + "/";
            link += "token/" + user.getToken();
            // the link carries the token, so only the page is logged
            d("preview link created for page " + i);

            previewStrings.add(link);
        }

        return previewStrings;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_costdraft_preview, container, false);
    }

    @Override
    public String getActionBarTitle() {
        // With a draft, the title is the number_prefix string formatted with the draft number;
        // without one, the base title is used.
        return mCostDraft != null ? getString(R.string.number_prefix, mCostDraft.getNumber()) : super.getActionBarTitle();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();

        // Any exception from building the links or the views is logged, and whatever images were
        // added before it stay in place.
        try {
            // images will be added to this linear layout
            LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.imageContainer);
            linearLayout.setPadding(5,0,5,0);

            // fetch list of cost image previews
            List<String> links = getLink();

            // generate an image view for each shown page
            for (String string : links) {
                // each page is sized to the display's width and height
                ImageViewTouch newImg = new ImageViewTouch(view.getContext());
                // Each page image takes the full display width and height in pixels.
                newImg.setLayoutParams(new LinearLayout.LayoutParams( metrics.widthPixels, metrics.heightPixels));
                newImg.setPadding(5,0,5,0);

                // Picasso loads the image in the background. Both callbacks are empty, so a failed
                // load only leaves that view blank.
                Picasso.with(getActivity()).load(string).into(newImg, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });

                // add whatever to the linear layout
                linearLayout.addView(newImg);
            }

        } catch (Exception | BaseException e) {
            Log.e(TAG, "Could not create cost image preview because of an error", e);
        }
    }
}
