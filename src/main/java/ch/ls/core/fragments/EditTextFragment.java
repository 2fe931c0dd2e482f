/*
 * Abstract fragment that edits one value in a single EditText, filled from getCurrentValueAsText
 * with the cursor placed at the end, and opens the keyboard once the view exists. On back it
 * closes the keyboard and passes the text to setNewValue. Empty text or an accepted value leads to
 * notifyItemUpdated and the normal back handling. Any other value shows a wrong-format toast and
 * consumes the press, so the user stays on the field.
 */
package ch.ls.core.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.EventRecieverFragment;
import ch.ls.core.utils.KeyboardHandler;
import ch.ls.core.utils.StringHandler;

public abstract class EditTextFragment extends EventRecieverFragment {

    private static final String TAG = EditTextFragment.class.getSimpleName();

    private EditText etInput;


    /**
     * Returns an empty string before setupUI has run, instead of failing on the unset field.
     */
    protected String getInputText() {
        return etInput == null ? "": etInput.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_edit_field, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view);
        KeyboardHandler.openKeyboard(getActivity());
    }

    @Override
    public boolean onBackPressed() {
        // Starts true so that a rejected value consumes the back press.
        boolean z = true;
        KeyboardHandler.closeKeyboard(getActivity());
        String text = etInput.getText().toString();
        // setNewValue runs even for empty text, before the empty check; for example, "abc"
        // rejected gives a toast and true, while "" always notifies and defers to super, whatever
        // setNewValue returned.
        boolean valueCHanged = setNewValue(text);
        if (StringHandler.isEmptyString(text) || valueCHanged) {
            notifyItemUpdated();
            z = super.onBackPressed();
        } else {
            Toast.makeText(getActivity(), getString(R.string.wrong_format), Toast.LENGTH_LONG).show();
        }
        return z;
    }

    protected abstract boolean setNewValue(String text);

    protected abstract void notifyItemUpdated();

    private void setupUI(View view) {
        etInput = (EditText) view.findViewById(R.id.etInput);
        // The text is set before setSelection, so the cursor index equals the length of the new
        // text.
        etInput.setText(getCurrentValueAsText());
        etInput.setHint(getActionBarTitle());
        etInput.setSelection(etInput.getText().length());
        etInput.addTextChangedListener(new OnTextChangeListener());
        // The subclass gets the field last, after text, hint, cursor and listener are in place.
        onEditTextCreated(etInput);
    }

    protected abstract void onEditTextCreated(EditText etInput);

    @NonNull protected abstract String getCurrentValueAsText();

    private class OnTextChangeListener implements TextWatcher {
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void afterTextChanged(Editable s) {}
    }

}
