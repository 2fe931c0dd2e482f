/*
 * Edits an existing catalog, working on a clone of the passed catalog, and saves it through an
 * update request. If the catalog is not complete, the edit fields stay disabled until the full
 * document arrives in onFullCatalogFetched; otherwise they are enabled at once. A finished update
 * notifies the catalog list and leaves the screen.
 */
package ch.ls.si.view.catalog.edit;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Catalog;
import ch.ls.si.model.service.CatalogService;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.utilities.exceptions.WrongPathParamsException;

public class UpdateCatalogFragment extends EditCatalogFragment {

	public static UpdateCatalogFragment newInstance1(
			Catalog precalog, int flowId)
			throws WrongFragmentArgumentsException, FlowIdNotSetException {

		UpdateCatalogFragment frag = new UpdateCatalogFragment();

		// The screen is set up with the clone, not with the caller's instance.
		Catalog catClone = precalog.clone();

		setupArgs(flowId, catClone, frag);

		return frag;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			// Progress stays shown until onFullCatalogFetched hides it; if getCatalog throws, the
			// fields are enabled anyway so the screen can still be used.
			if (!getCatalog().isComplete()) {
				showProgress(true);
				CatalogService service = getService();
				service.startRequestFullDocument(getCatalog());
			} else {
				UIHandler.enableAllEditTexts(getView());
			}
		} catch (EditCatalogException e) {
			UIHandler.enableAllEditTexts(getView());
			Analytics.reportException(e);
		}
	}

	@Override
	protected void onFocusChanged() {
		// Enters edit mode only on the first focus change and rebuilds the options menu once for
		// it.
		if (!isInEditMode()) {
			isInEditMode(true);
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onFullCatalogFetched(Catalog catalog) {
		setCatalog(catalog);
		UIHandler.enableAllEditTexts(getView());
		showProgress(false);
	}

	@Override
	public String getActionBarTitle() {
		// Falls back to an empty title when getCatalog throws.
		String name = "";
		try {
			name = getCatalog().getName();
		} catch (EditCatalogException e) {
			// do nothing.
		}
		return name;
	}

	@Override
	protected void startRequestSave() {
		try {
			getService().startRequestUpdate(getCatalog());
		} catch (WrongPathParamsException | EditCatalogException e) {
			Analytics.reportException(e);
			showToast(R.string.notification_error_caving_catalog);
		}
	}

	@Override
	public void onCatalogUpdated(Catalog catalog) {
		// The back stack is popped even when notifying the list fails, since that failure is only
		// reported.
		try {
			notifyCatalogListChanged();
		} catch (EditCatalogException e) {
			Analytics.reportException(e);
		}
		popBackStack();
	}

	@Override
	protected Dialog getDialog() throws DialogMaker.DialogMakerException {
		return SIDialogMaker.cretate().getDialog(getActivity());
	}

}
