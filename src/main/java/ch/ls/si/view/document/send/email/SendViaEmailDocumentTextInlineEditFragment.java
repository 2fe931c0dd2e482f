/*
 * An inline editor for the title, introduction and signature texts of a document being emailed. It
 * takes the document and its EmailConfig as arguments and keeps them across recreation. It fills
 * the edit fields from the config's texts. On back press or state save it writes the edits back
 * into the config and the document, then announces the change on the bus.
 */
package ch.ls.si.view.document.send.email;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventEmailConfigChanged;
import ch.ls.si.model.DocumentText;
import ch.ls.si.model.EmailConfig;
import ch.ls.si.model.SIDocument;
import ch.ls.si.view.base.DocumentTextInlineEditFragment;

/**
 * In line texts fragment for SI documents send via email
 */
public final class SendViaEmailDocumentTextInlineEditFragment extends DocumentTextInlineEditFragment {

    private static final String TAG = SendViaEmailDocumentTextInlineEditFragment.class.getSimpleName();

    private SIDocument mSIDocument;
    private EmailConfig mEmailConfig;



    /**
     * Both objects are stored under their class simple names. onCreate and onSaveInstanceState use
     * the same keys.
     */
    public static SendViaEmailDocumentTextInlineEditFragment newInstance(SIDocument document,
                                                                         EmailConfig emailConfig) {

        if (document == null || emailConfig == null) {
            throw new IllegalArgumentException("must pass bundle");
        }

        Bundle b = new Bundle();
        b.putSerializable(SIDocument.class.getSimpleName(), document);
        b.putSerializable(EmailConfig.class.getSimpleName(), emailConfig);

        SendViaEmailDocumentTextInlineEditFragment fragment = new SendViaEmailDocumentTextInlineEditFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // Edits are copied into the config before it is serialized, so text typed before a
        // rotation survives.
        updateConfig();
        outState.putSerializable(SIDocument.class.getSimpleName(), mSIDocument);
        outState.putSerializable(EmailConfig.class.getSimpleName(), mEmailConfig);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments, because it holds the config with the edits made so
        // far.
        if(savedInstanceState != null){
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(SIDocument.class.getSimpleName());
            mEmailConfig = (EmailConfig) savedInstanceState.getSerializable(EmailConfig.class.getSimpleName());

        } else {
            mSIDocument = (SIDocument) getArguments().getSerializable(SIDocument.class.getSimpleName());
            mEmailConfig = (EmailConfig) getArguments().getSerializable(EmailConfig.class.getSimpleName());
        }
    }

    protected SIDocument getDocument() {
        return this.mSIDocument;
    }

    @Override
    protected void setHeaderTitles() {
        txtTitle.setText(R.string.title);
        txtIntro.setText(R.string.body);
        txtConditions.setText(R.string.signature_text);
    }

    protected EmailConfig getSendViaEmailConfig() {
        return mEmailConfig;
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.texts);
    }

    /**
     * Has no effect, because the checkbox is hidden in initUI.
     */
    @Override
    public void checkChanged(CompoundButton compoundButton, boolean b) {

    }

    @Override
    public boolean onBackPressed() {
        // Edits are committed before the base class handles back, so leaving the screen keeps
        // them.
        updateConfig();
        return super.onBackPressed();
    }

    /**
     * Writes the three edit fields into the config's DocumentText object, then merges that object
     * into the document with updateOrAddText. Finally it posts EventEmailConfigChanged, which the
     * overview fragment answers by refreshing when the posted config equals its own. It relies on
     * the edit fields that initUI has bound.
     */
    private void updateConfig() {
        EmailConfig svec = getSendViaEmailConfig();
        DocumentText docText = svec.texts;

        docText.title = etTitle.getText().toString();
        docText.introduction = etIntro.getText().toString();
        docText.conditions = etConditions.getText().toString();

        SIDocument document = getDocument();
        document.updateOrAddText(docText);

        SimpleBus.getBus().post(new EventEmailConfigChanged(this, getSendViaEmailConfig()));
    }

    @Override
    protected void initUI(View rootView) {
        super.initUI(rootView);

        EmailConfig svec = getSendViaEmailConfig();
        DocumentText docTxt = svec.texts;

        // Fields are filled from the config rather than the document, so they show whatever a
        // previous edit stored there.
        etTitle.setText(docTxt.getTitle());
        etIntro.setText(docTxt.getIntroduction());
        etConditions.setText(docTxt.getConditions());

        // The base layout's checkbox has no role here.
        checkbox.setVisibility(View.GONE);
    }
}
