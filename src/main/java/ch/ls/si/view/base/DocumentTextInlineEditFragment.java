/*
 * Abstract editor fragment for three labelled text inputs (title, introduction, conditions) and a
 * checkbox, inflated from one layout. When the view is created, initUI binds every widget and then
 * setHeaderTitles fills the three labels. Every checkbox toggle reaches the subclass through
 * checkChanged, and subclasses can show or hide all six text widgets at once with
 * refreshVisibility. The editor's dialog comes from SIDialogMaker.
 */
package ch.ls.si.view.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.EditorFragment;
import ch.ls.core.utils.DialogMaker;
import ch.ls.si.utilities.SIDialogMaker;

public abstract class DocumentTextInlineEditFragment extends EditorFragment {

    protected EditText etTitle;
    protected EditText etIntro;
    protected EditText etConditions;
    protected CheckBox checkbox;
    protected TextView txtTitle;
    protected TextView txtIntro;
    protected TextView txtConditions;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // INFO: don't add this one to the container
        return inflater.inflate(R.layout.f_texts_inline_edit, container, false);
    }

    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        // Any DialogMakerException from the factory propagates to the caller unchanged.
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first: setHeaderTitles dereferences the txt fields, which stay null
        // until initUI has run.
        initUI(view);
        setHeaderTitles();
    }

    protected void setHeaderTitles() {
        txtTitle.setText(R.string.title);
        txtIntro.setText(R.string.introduction);
        txtConditions.setText(R.string.conditions);
    }

    protected void initUI(View view) {
        etTitle = (EditText) view.findViewById(R.id.etTitle);
        etIntro = (EditText) view.findViewById(R.id.etIntro);
        etConditions = (EditText) view.findViewById(R.id.etConditions);
        checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        // The listener is attached while binding, so each toggle from here on is forwarded to
        // checkChanged.
        checkbox.setOnCheckedChangeListener(new CheckedChangeHandler());
        txtTitle = (TextView)view.findViewById(R.id.txtTitle);
        txtIntro = (TextView)view.findViewById(R.id.txtIntro);
        txtConditions = (TextView)view.findViewById(R.id.txtConditions);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE. The checkbox is not included, so
     * it stays usable whatever value is passed.
     */
    protected void refreshVisibility(int visibility) {
        etTitle.setVisibility(visibility);
        etIntro.setVisibility(visibility);
        etConditions.setVisibility(visibility);
        txtTitle.setVisibility(visibility);
        txtIntro.setVisibility(visibility);
        txtConditions.setVisibility(visibility);
    }

    private class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton cb, boolean checked) {
            checkChanged(cb, checked);
        }
    }

    /**
     * Called by CheckedChangeHandler on every toggle, with the checkbox and its new state.
     */
    public abstract void checkChanged(CompoundButton cb, boolean checked);

}
