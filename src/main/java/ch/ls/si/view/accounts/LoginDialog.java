/*
 * Builds a login dialog in two stages. A Builder collects texts, buttons, listeners and
 * placeholder fields, and build() copies these into a LoginDialog. create() then inflates
 * dialog_login into a new Dialog, moves the prefilled login text and the code field's visibility
 * onto the inflated fields, adds one view per PingenDialogButton (or a default OK), and wires the
 * Cancel and OK views. Pressing OK cancels the dialog and passes the trimmed login, password and
 * code to the OnLoginDialogClickListener. create() must run before any click handling, and it
 * replaces any dialog given to the builder.
 */
package ch.ls.si.view.accounts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorroria.basecore.R;

public class LoginDialog implements View.OnClickListener {
    private static final String TAG = LoginDialog.class.getSimpleName();

    @Nullable
    protected String title;

    @Nullable
    protected DialogInterface.OnDismissListener dismissListener;

    @Nullable
    protected PingenDialogButton[] buttons;

    @Nullable
    protected String message;

    @Nullable
    private OnLoginDialogClickListener onLoginDialogClickListener;

    @Nullable
    private Dialog dialog;

    @Nullable
    protected Context mContext;

    private EditText editTextLogin;

    @Nullable
    private EditText editTextPassword;

    private EditText editTextCode;

    protected boolean cancelable;

    /**
     * Only Builder.build calls this; it copies the builder's references as they are.
     */
    private LoginDialog(Builder builder) {
        this.mContext = builder.mContext;

        this.title = builder.title;
        this.dismissListener = builder.dismissListener;
        this.buttons = builder.buttons;
        this.message = builder.message;
        this.onLoginDialogClickListener = builder.onLoginDialogClickListener;
        this.dialog = builder.dialog;

        this.editTextLogin = builder.editTextLogin;
        this.editTextPassword = builder.editTextPassword;
        this.editTextCode = builder.editTextCode;
        this.cancelable = builder.cancelable;
    }

    @NonNull
    public Dialog create() throws DialogException {
        if (mContext == null) {
            throw new DialogException("context can not be null");
        }

        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_login);

        dialog.setCancelable(false);

        TextView textViewCancel = (TextView) dialog.findViewById(R.id.dialogLoginCancel);
        if (textViewCancel != null) {
            textViewCancel.setOnClickListener(this);
        }

        TextView textViewOk = (TextView) dialog.findViewById(R.id.dialogLoginOk);
        if (textViewOk != null) {
            textViewOk.setOnClickListener(this);
        }

        TextView txtNote = (TextView) dialog.findViewById(R.id.textViewContent);
        if (txtNote != null) {
            // When no message was set, the general error text is shown and also stored in message.
            if (message == null) {
                message = mContext.getString(R.string.general_error);
            }
            txtNote.setText(message);
        }

        // carry the builder's login text and code visibility over to the inflated fields
        EditText tempLoginField = editTextLogin;
        editTextLogin = (EditText) dialog.findViewById(R.id.editTextLogin);
        editTextLogin.setText(tempLoginField.getText());


        // The password field carries nothing over from the builder; any EditText passed through
        // editTextPassword is replaced here.
        editTextPassword = (EditText) dialog.findViewById(R.id.editTextPassword);

        EditText tempCodeField = editTextCode;
        editTextCode = (EditText) dialog.findViewById(R.id.editTextCode);
        // The code field stays GONE unless the builder called showCodeEditText(true), which made
        // its placeholder VISIBLE.
        editTextCode.setVisibility(tempCodeField.getVisibility());

        // With no buttons, or an empty array, a single OK button is added whose only action is to
        // dismiss the dialog.
        if (buttons == null || buttons.length == 0) {
            buttons = new PingenDialogButton[]{
                    new PingenDialogButton.Builder()
                            .callback(new DefaultButtonClickListener(dialog))
                            .title(mContext.getString(R.string.ok))
                            .build()
            };
        }

        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.buttonContainer);
        if (linearLayout != null) {

            for (PingenDialogButton button : buttons) {
                // Inflated without a parent, so the root layout attributes of dialog_button are
                // not applied; addView gives the button default parameters.
                Button buttonView = (Button) LayoutInflater.from(mContext).inflate(R.layout.dialog_button, null);
                if (buttonView != null) {
                    buttonView.setText(button.getTitle());
                    // The button's own callback runs first, and then the dialog is dismissed.
                    buttonView.setOnClickListener(new OnTitledDialogClickListener(dialog, button.getCallback()));
                    linearLayout.addView(buttonView);
                }
            }
        }

        if (this.dismissListener != null) dialog.setOnDismissListener(this.dismissListener);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Dialog.cancel also ends in a dismiss, so a dismissListener set through the builder fires
        // here as well.
        if (id == R.id.dialogLoginCancel) {
            if (dialog != null) {
                dialog.cancel();
            }

        } else if (id == R.id.dialogLoginOk) {
            // OK does nothing unless a listener is set and create() has bound the fields. The
            // dialog is cancelled before the listener is called, so the listener runs with the
            // dialog already closing.
            if (onLoginDialogClickListener != null
                    && editTextLogin != null
                    && editTextPassword != null
                    && editTextCode != null) {

                if (dialog != null) {
                    dialog.cancel();
                }

                onLoginDialogClickListener.onSubmitClicked(
                        editTextLogin.getText().toString().trim(),
                        editTextPassword.getText().toString().trim(),
                        editTextCode.getText().toString().trim()
                );
            }
        }
    }

    /**
     * Calls the callback before dismissing, so the callback can still read the dialog's views.
     */
    protected class OnTitledDialogClickListener implements View.OnClickListener {

        @Nullable
        private final Dialog _dialog;
        @Nullable
        private final View.OnClickListener _callback;

        public OnTitledDialogClickListener(@Nullable Dialog dialog, @Nullable View.OnClickListener callback) {
            this._callback = callback;
            this._dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (_callback != null) _callback.onClick(v);
            if (_dialog != null) {
                _dialog.dismiss();
            }
        }

    }

    protected class DefaultButtonClickListener implements View.OnClickListener {

        @Nullable
        private final Dialog _dialog;

        public DefaultButtonClickListener(@Nullable Dialog dialog) {
            this._dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (_dialog != null) {
                _dialog.dismiss();
            }
        }

    }

    /**
     * The constructor creates a hidden code EditText and an empty login EditText. These act only
     * as carriers whose text and visibility create() copies onto the real fields. A null context
     * is not rejected here but only later in create().
     */
    public static final class Builder {
        private final Context mContext;

        private String title;
        private DialogInterface.OnDismissListener dismissListener;
        private PingenDialogButton[] buttons;
        private String message;
        private OnLoginDialogClickListener onLoginDialogClickListener;
        private Dialog dialog;

        private EditText editTextLogin;
        private EditText editTextPassword;
        private EditText editTextCode;

        private boolean cancelable;

        public Builder(Context context) {

            this.mContext = context;

            this.editTextCode = new EditText(context);
            this.editTextCode.setVisibility(View.GONE);

            this.editTextLogin = new EditText(context);
        }

        public Builder title(String val) {
            this.title = val;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener val) {
            this.dismissListener = val;
            return this;
        }

        public Builder buttons(PingenDialogButton[] val) {
            this.buttons = val;
            return this;
        }

        public Builder message(String val) {
            this.message = val;
            return this;
        }

        public Builder onLoginDialogClickListener(OnLoginDialogClickListener val) {
            this.onLoginDialogClickListener = val;
            return this;
        }

        public Builder dialog(Dialog val) {
            this.dialog = val;
            return this;
        }

        public Builder editTextLogin(EditText val) {
            this.editTextLogin = val;
            return this;
        }

        public Builder editTextPassword(EditText val) {
            this.editTextPassword = val;
            return this;
        }

        public Builder editTextCode(EditText val) {
            this.editTextCode = val;
            return this;
        }

        public Builder cancelable(boolean val) {
            this.cancelable = val;
            return this;
        }

        public LoginDialog build() {
            return new LoginDialog(this);
        }

        /**
         * This can only make the code field visible; passing false leaves its current visibility
         * unchanged.
         */
        Builder showCodeEditText(boolean show) {
            if (show) {
                editTextCode.setVisibility(View.VISIBLE);
            }

            return this;
        }

        /**
         * A null email leaves the login field's text untouched.
         */
        Builder fillEmailField(String email) {
            if (email != null) {
                editTextLogin.setText(email);
            }

            return this;
        }
    }
}
