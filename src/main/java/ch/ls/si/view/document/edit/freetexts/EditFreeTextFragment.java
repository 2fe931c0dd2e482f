/*
 * Edits one free text of a document through five text fields: the document and text arrive as
 * serialized arguments, come back from saved state after a rebuild, and are copied into the fields
 * once the view exists. Saving, from the save menu item or a back press, parses the fields back
 * into the same FreeText object, has the document update or add it, and posts an
 * EventNestedDataChanged on SimpleBus so a list of that document can refresh. While
 * EditorFragment's edit flag is set, saving asks a yes/no question instead, and its yes runs
 * RollbackListener.
 */
package ch.ls.si.view.document.edit.freetexts;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.BaseFragment;
import ch.ls.core.fragments.EditorFragment;
import ch.ls.core.utils.DialogHandler;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventNestedDataChanged;
import ch.ls.si.model.FreeText;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.SIDialogMaker;

import java.util.Locale;

public abstract class EditFreeTextFragment extends EditorFragment {

    private static final String TAG = EditFreeTextFragment.class.getSimpleName();

    /**
     * Shown in the size field when the text's font_size is 0, so saving an untouched new text
     * stores a size of 9.
     */
    private static final int DEFAULT_FONT_SIZE = 9;

    private SIDocument mSIDocument;
    private FreeText mFreeText;
    private EditText etX;
    private EditText etY;
    private EditText etSize;
    private EditText etPage;
    private EditText etFreeText;

    /**
     * Stores both objects under their simple class names, the same keys that onCreate and
     * onSaveInstanceState use, so both subclasses' newInstance methods build their arguments the
     * same way.
     */
    protected static void setupArgs(SIDocument siDocument, FreeText freeText, EditFreeTextFragment fragment) {
        Bundle args = new Bundle();
        args.putSerializable(SIDocument.class.getSimpleName(), siDocument);
        args.putSerializable(FreeText.class.getSimpleName(), freeText);
        fragment.setArguments(args);
    }

    @SuppressWarnings("WeakerAccess")
    protected SIDocument getDocument() {

        return mSIDocument;
    }

    @NonNull
    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {

        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The held objects, not the original arguments, are saved, so after a rebuild onCreate
        // restores whatever this fragment last held.
        outState.putSerializable(SIDocument.class.getSimpleName(), mSIDocument);
        outState.putSerializable(FreeText.class.getSimpleName(), mFreeText);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority; without it onCreate relies on arguments set by setupArgs.
        if (savedInstanceState != null) {
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(SIDocument.class.getSimpleName());
            mFreeText = (FreeText) savedInstanceState.getSerializable(FreeText.class.getSimpleName());
        } else {
            mSIDocument = (SIDocument) getArguments().getSerializable(SIDocument.class.getSimpleName());
            mFreeText = (FreeText) getArguments().getSerializable(FreeText.class.getSimpleName());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // Edit mode is cleared first so that saveFreeText parses and stores the fields instead
            // of showing the dialog; the screen closes only when every field parsed.
            isInEditMode(false);
            if (saveFreeText()) {
                popBackStack();
                result = true;
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public String getActionBarTitle() {
        return getFreeText().getTitle(getActivity());
    }

    @Override
    public boolean onBackPressed() {
        boolean result = true;
        // If saving fails or the dialog is shown, super is not called and true is returned, so the
        // back press is consumed and the screen stays.
        if (saveFreeText()) {
            result = super.onBackPressed();
        }
        return result;
    }

    /**
     * In edit mode this shows a yes/no dialog, whose yes runs RollbackListener, and returns false.
     * Otherwise it parses the fields into the free text and returns true, or false if a field
     * failed.
     */
    private boolean saveFreeText() {

        boolean result = false;
        if (isInEditMode()) {
            String msg = getString(R.string.are_you_sure_you_want_to_delete);
            try {
                DialogHandler.showYesNoDialog(SIDialogMaker.cretate().getDialog(getActivity()),
                        getActivity(),
                        msg,
                        new RollbackListener(),
                        null);
            } catch (DialogMaker.DialogMakerException e) {
                Analytics.reportException(e);
            }
        } else {
            // Holds only the last failing field's label; with a bad x and a bad page the toast
            // names the page.
            String errorMessage = null;
            FreeText ft = getFreeText();

            try {
                // Each field is parsed in its own try and written straight into the shared
                // mFreeText, so fields that parse are already changed even when a later one fails
                // and the document is not updated.
                ft.x = StringHandler.floatFromStringOrZero(etX.getText().toString());
            } catch (NumberFormatException e) {

                errorMessage = "x";
            }

            try {
                ft.y = StringHandler.floatFromStringOrZero(etY.getText().toString());
            } catch (NumberFormatException e) {
                errorMessage = "y";
            }

            try {
                // Integer.parseInt rejects an empty field and decimals such as 9.5, which puts the
                // font size label in errorMessage.
                ft.font_size = Integer.parseInt(etSize.getText().toString());
            } catch (NumberFormatException e) {
                errorMessage = getString(R.string.font_size);
            }

            try {
                ft.page = Integer.parseInt(etPage.getText().toString());
            } catch (NumberFormatException e) {
                errorMessage = getString(R.string.page);
            }

            ft.text = etFreeText.getText().toString();

            if (errorMessage != null) {
                // The wrong_format string is a format pattern filled with the failing field's
                // label.
                showToast(String.format(Locale.US, getString(R.string.wrong_format), errorMessage));
                result = false;
            } else {
                SIDocument doc = getDocument();
                // updateOrAddFreeText covers both subclasses: a new FreeText from the list's add
                // action and an existing one from a row click.
                doc.updateOrAddFreeText(ft);
                notifyChange(ft, doc);
                result = true;
            }
        }
        return result;
    }

    /**
     * FreeTextsListFragment's receiver refreshes its adapter when the event's parent equals its
     * document.
     */
    protected void notifyChange(FreeText ft, SIDocument doc) {

        SimpleBus.getBus().post(new EventNestedDataChanged(this, doc, ft));
    }

    protected FreeText getFreeText() {
        return mFreeText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.f_freetexts_edit_inline, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);
    }

    private void initUI(View view) {
        etX = (EditText) view.findViewById(R.id.etX);
        etY = (EditText) view.findViewById(R.id.etY);
        etSize = (EditText) view.findViewById(R.id.etSize);
        etPage = (EditText) view.findViewById(R.id.etPage);
        etFreeText = (EditText) view.findViewById(R.id.etFreeText);

        FreeText ft = getFreeText();
        etX.setText(StringHandler.getInPrettyFormatEditText(ft.x));
        etY.setText(StringHandler.getInPrettyFormatEditText(ft.y));
        // A font_size of 0 is shown as DEFAULT_FONT_SIZE; any other value is shown as stored.
        etSize.setText(((ft.font_size != 0) ? ft.font_size : DEFAULT_FONT_SIZE) + "");
        // The page is shown as stored, including 0.
        etPage.setText(ft.page + "");
        etFreeText.setText(ft.getText());
    }

    //region Inner class RollbackListener
//----------------------------------------------------------------------------------------------
    private class RollbackListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Runs on the dialog's yes: hands the free text in its current state to the document's
            // updateFreeText, notifies listeners and leaves the screen; a null navigation callback
            // is only reported.
            SIDocument doc = getDocument();
            FreeText ft = getFreeText();
            doc.updateFreeText(ft);
            notifyChange(getFreeText(), getDocument());
            try {
                getNavigationActivity().popBackStack();
            } catch (BaseFragment.CallbackIsNullException e) {
                Analytics.reportException(e);
            }
        }
    }
//endregion

}
