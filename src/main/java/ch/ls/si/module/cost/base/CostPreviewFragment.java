/*
 * Base screen for previewing a cost as an image: it inflates the preview layout, uses Picasso to
 * load the image at the URL a subclass returns from getLink, and adds a document menu action whose
 * handling the subclass supplies. Errors while building the link are logged and leave the image
 * empty instead of breaking the view.
 */
package ch.ls.si.module.cost.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.dorroria.basecore.R;
import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.User;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.BaseException;

import com.squareup.picasso.Picasso;

public abstract class CostPreviewFragment extends UIBaseFragment
{
    private static final String TAG = CostPreviewFragment.class.getSimpleName();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.document, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Only the document item is handled here, and its result comes from the subclass; every
        // other item goes to the base class.
        return id == R.id.action_document ? onActionDocumentClicked() : super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.f_cost_preview, container, false);
    }

    /**
     * Reads the RECEIPT access permissions of the user currently held by UserProfileManager, so a
     * current user must be set before this is called.
     */
    protected AccessPermissions getPermissions()
    {
        User costData = UserProfileManager.getInstance().getCurrent();
        return costData.getPermissions().getAccessPermissionByType(PermissionType.RECEIPT);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        try
        {
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            Picasso.with(getActivity()).load(getLink()).into(imageView);
        }
        catch (Exception | BaseException e)
        {
            Log.e(TAG, "Could not create cost image preview because of an error", e);
        }
    }

    /**
     * May throw when the app environment needed to build the URL is not set; onViewCreated catches
     * and logs this.
     */
    protected abstract String getLink() throws EnvironmentNotSetException, AppEnvironment.AppEnvironmentException, Exception;

    protected abstract boolean onActionDocumentClicked();
}
