/*
 * Builds an android.app.Dialog from values gathered in a builder. A concrete builder's build()
 * makes the subclass, and display() calls its create(), which passes two layouts to create(int,
 * int). That method fills the title and message views, falls back to a single OK button, and
 * inflates one button view per SimpleDialogButton. Each button click runs the button's callback
 * and then dismisses the dialog.
 */
package ch.ls.si.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.si.widgets.dialog.base.SimpleDialogButton;

@SuppressWarnings("ALL")
public abstract class BaseDialog {

    protected final boolean cancelable;
    @Nullable
    protected final String title;
    @Nullable
    protected final Context mContext;
    /**
     * Not final because create replaces a null message with the general error text.
     */
    @Nullable
    protected String message;
    /**
     * Replaced in create by a single OK button when null or empty.
     */
    @Nullable
    protected SimpleDialogButton buttons[];
    @Nullable
    protected final DialogInterface.OnDismissListener dismissListener;

    private final static String TAG = BaseDialog.class.getSimpleName();

    protected BaseDialog(BaseDialogBuilder builder) {
        this.mContext = builder.context;
        this.cancelable = builder.cancelable;
        this.title = builder.title;
        this.message = builder.message;
        this.buttons = builder.buttons;
        this.dismissListener = builder.dismissListener;
    }

    /**
     * The content layout may contain textViewTitle, textViewContent and buttonContainer; any it
     * lacks is skipped. A null context stops here with SimpleDialogException.
     */
    protected Dialog create(@LayoutRes int dialogLayout, @LayoutRes int dialogButtonLayout) throws SimpleDialogException {
        if (mContext == null) {
            throw new SimpleDialogException("context can not be null");
        }
        final Dialog mDialog = new Dialog(mContext);
        // Android requires window features to be requested before setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(dialogLayout);
        mDialog.setCancelable(cancelable);

        final TextView textViewTitle = (TextView) mDialog.findViewById(R.id.textViewTitle);
        if (textViewTitle != null) {
            if (title != null) {
                textViewTitle.setText(title);
            } else {
                // With no title, the title view is hidden so it takes no space.
                textViewTitle.setVisibility(View.GONE);
            }
        }

        final TextView textViewContent = (TextView) mDialog.findViewById(R.id.textViewContent);
        if (textViewContent != null) {
            if (message == null) {
                message = mContext.getString(R.string.general_error);
            }
            textViewContent.setText(message);
        }


        // The default button's callback dismisses the dialog, and OnTitledDialogClickListener
        // dismisses it again after the callback.
        if (this.buttons == null || this.buttons.length == 0) {
            this.buttons = new SimpleDialogButton[]{
                    new SimpleDialogButton.Builder()
                            .callback(new DefaultButtonClickListener(mDialog))
                            .title(mContext.getString(R.string.ok))
                            .build()};
        }

        final LinearLayout buttonLayout = (LinearLayout) mDialog.findViewById(R.id.buttonContainer);
        if (buttonLayout != null) {

            for (SimpleDialogButton button : buttons) {
                // The root of the button layout must be a TextView, or the cast fails. It is
                // inflated with no parent, so its root layout params are not applied when it is
                // added.
                final TextView mButton = (TextView) LayoutInflater.from(mContext).inflate(dialogButtonLayout, null);

                if (mButton != null) {
                    mButton.setText(button.getTitle());
                    mButton.setOnClickListener(new OnTitledDialogClickListener(mDialog, button.getCallback()));
                    buttonLayout.addView(mButton);
                }
            }
        }

        if (dismissListener != null) {
            mDialog.setOnDismissListener(dismissListener);
        }


        return mDialog;
    }

    protected abstract Dialog create() throws SimpleDialogException;

    /**
     * Holds the values that BaseDialog copies in its constructor; cancelable defaults to true, and
     * every other field defaults to null.
     */
    public static abstract class BaseDialogBuilder {

        @Nullable
        private SimpleDialogButton buttons[];
        private boolean cancelable = true;
        @Nullable
        private DialogInterface.OnDismissListener dismissListener;
        @Nullable
        private String message;
        @Nullable
        private String title;
        @Nullable
        private final Context context;


        public BaseDialogBuilder(@Nullable Context context) {
            this.context = context;
        }

        public BaseDialogBuilder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public BaseDialogBuilder message(String message) {
            this.message = message;
            return this;
        }

        public BaseDialogBuilder title(String title) {
            this.title = title;
            return this;
        }

        public BaseDialogBuilder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public BaseDialogBuilder buttons(SimpleDialogButton buttons[]) {
            this.buttons = buttons;
            return this;
        }

        public abstract BaseDialog build();

        /**
         * Only SimpleDialogException is caught and logged, so with a null context nothing is shown
         * and nothing is thrown.
         */
        public void display() {
            try {
                Dialog dialog = build().create();
                dialog.show();
            } catch (SimpleDialogException simpleDialogException) {
                Log.e(TAG, "PingenDialogException", simpleDialogException);
            }
        }
    }

    /**
     * Just dismisses the Dialog
     */
    protected class DefaultButtonClickListener implements View.OnClickListener {

        @Nullable
        private final Dialog _dialog;

        public DefaultButtonClickListener(@Nullable Dialog dialog) {
            _dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (_dialog != null) {
                _dialog.dismiss();
            }
        }
    }

    /**
     * Runs a given callback and dismiss a dialog after the run.
     */
    protected class OnTitledDialogClickListener implements View.OnClickListener {

        @Nullable
        private final Dialog _dialog;
        @Nullable
        private final View.OnClickListener _callback;

        public OnTitledDialogClickListener(@Nullable Dialog dialog, @Nullable View.OnClickListener callback) {
            this._callback = callback;
            _dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (_callback != null) {
                _callback.onClick(v);
            }

            if (_dialog != null) {
                _dialog.dismiss();
            }
        }
    }
}
