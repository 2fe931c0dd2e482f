/*
 * Drives the screen for creating a new catalog on top of EditCatalogFragment. On first creation it
 * asks the service for a default catalog and shows progress until onDefaultCatalogFetched keeps
 * the user's chosen type, stores and redraws the catalog, and unlocks the inputs. Saving sends the
 * held catalog as a create request, and onCatalogCreated notifies the catalog list and pops the
 * back stack. Errors from reading the catalog are reported to Analytics instead of being thrown.
 */
package ch.ls.si.view.catalog.edit;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Catalog;
import ch.ls.si.model.Merchandise;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.TypeNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public class CreateCatalogFragment extends EditCatalogFragment
{
    /**
     * Builds a new Catalog holding just the given type and passes it with flowId to setupArgs,
     * whose declared exceptions propagate to the caller.
     */
    public static CreateCatalogFragment newInstance1(Merchandise.Type type, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        CreateCatalogFragment fragment = new CreateCatalogFragment();
        setupArgs(flowId, new Catalog(type), fragment);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a fresh screen requests a default catalog; after recreation the catalog is already
        // held, so inputs are unlocked without a new request.
        if (savedInstanceState == null) {
            showProgress(true);
            getService().startRequestDefaultCatalog();
        } else {
            //Bundle already loaded. Just enable inputs
            try {
                // The result is discarded; the call only checks that the catalog can be read, and
                // if it throws, the inputs are not enabled.
                getCatalog();
                UIHandler.enableAllEditTexts(getView());
            } catch (EditCatalogException e) {
                Analytics.reportException(e);
            }
        }
    }

    @Override
    public void onDefaultCatalogFetched(@NonNull Catalog catalog) {
        //We keep the type previously set by user
        try {
            // The type must be read from the catalog held before the fetch, before setCatalog
            // below replaces it; TypeNotSetException means none was chosen, so the fetched catalog
            // keeps its own type.
            catalog.setType(getCatalog().getType());
        } catch (TypeNotSetException e) {
            //Ignore and do not set
        } catch (EditCatalogException e) {
            Analytics.reportException(e);
        }
        super.onDefaultCatalogFetched(catalog);

        setCatalog(catalog);
        try {
            refreshUI();
        } catch (EditCatalogException e) {
            Analytics.reportException(e);
        }
        // Inputs are unlocked and progress hidden even when refreshUI failed.
        UIHandler.enableAllEditTexts(getView());
        showProgress(false);
    }

    @Override
    public boolean isInEditMode() {
        // A catalog being created is editable from the start.
        return true;
    }

    @Override
    public String getActionBarTitle() {
        try {
            // A type matching neither case, or a failure reading it, falls through to the empty
            // title.
            switch (getCatalog().getType()) {
                case SERVICES:
                    return getString(R.string.create_catalog_service_screen_actionbar_title);
                case PRODUCTS:
                    return getString(R.string.create_catalog_product_screen_actionbar_title);
            }
        } catch (TypeNotSetException | EditCatalogException e) {
            Analytics.reportException(e);
        }
        return "";
    }

    @Override
    protected void startRequestSave() {
        try {
            showProgress(true);
            // Progress is hidden again in onCatalogCreated.
            getService().startRequestCreate(getCatalog());
        } catch (EditCatalogException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    public void onCatalogCreated(Catalog catalog) {
        try {
            // The list is notified before the screen is popped.
            notifyCatalogListChanged();
        } catch (EditCatalogException e) {
            Analytics.reportException(e);
        }
        showProgress(false);
        popBackStack();
    }

    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        // DialogMakerException from building the dialog is passed on to the caller.
        return SIDialogMaker.cretate().getDialog(getActivity());
    }
}
