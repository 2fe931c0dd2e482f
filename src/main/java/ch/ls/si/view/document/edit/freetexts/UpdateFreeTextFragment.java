/*
 * Opens the free-text editor for an existing text from a row click: newInstance rejects null input
 * and stores both through setupArgs, and edit mode is left unset.
 */
package ch.ls.si.view.document.edit.freetexts;

import android.support.annotation.NonNull;

import ch.ls.si.model.FreeText;
import ch.ls.si.model.SIDocument;

public final class UpdateFreeTextFragment extends EditFreeTextFragment {

    @NonNull
    public static UpdateFreeTextFragment newInstance(SIDocument siDocument, FreeText freeText) {
        if (siDocument == null || freeText == null) {
            throw new IllegalArgumentException("must pass bundle");
        }

        UpdateFreeTextFragment fragment = new UpdateFreeTextFragment();
        setupArgs(siDocument, freeText, fragment);
        return fragment;
    }
}
