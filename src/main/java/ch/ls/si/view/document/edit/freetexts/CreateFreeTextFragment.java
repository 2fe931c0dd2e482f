/*
 * Opens the free-text editor for a new text: newInstance rejects null input and stores the
 * document and text through setupArgs, the title names the create action, and a first start
 * switches edit mode on.
 */
package ch.ls.si.view.document.edit.freetexts;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ch.dorroria.basecore.R;
import ch.ls.si.model.FreeText;
import ch.ls.si.model.SIDocument;

public final class CreateFreeTextFragment extends EditFreeTextFragment {

    @NonNull
    public static CreateFreeTextFragment newInstance(SIDocument siDocument, FreeText freeText) {
        if (siDocument == null || freeText == null) {
            throw new IllegalArgumentException("must pass bundle");
        }

        CreateFreeTextFragment fragment = new CreateFreeTextFragment();
        setupArgs(siDocument, freeText, fragment);
        return fragment;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.create_freetext_screent_actionbar_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on restore, so the flag is only forced on a fresh start; while it is set,
        // saveFreeText shows the yes/no dialog instead of storing the fields.
        if (savedInstanceState == null) {
            isInEditMode(true);
        }
    }
}
