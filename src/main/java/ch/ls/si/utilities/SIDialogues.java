/*
 * Builds a styled Dialog from a fixed layout: Builder collects message, title, button texts,
 * callbacks and cancel settings through chained setters, and build(Context) fills in the layout
 * and wires the buttons. Each button listener is an inner class of the builder that runs the
 * caller's callback and then dismisses the dialog. These listeners read the callback fields when
 * clicked, not when built, so changing a callback on the builder after build() still changes what
 * an already built dialog does.
 */
package ch.ls.si.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.UIHandler;

public class SIDialogues {
    private static final String TAG = SIDialogues.class.getSimpleName();

    /**
     * Every setter returns this so calls can be chained. Unset fields keep the defaults below, for
     * example a generic error message with yes and no buttons.
     */
    public static class Builder{

        @StringRes
        private int messageStringRes = R.string.general_error;
        @StringRes
        private int primaryButtonStringRes = R.string.yes;
        @StringRes
        private int secondaryButtonStringRes = R.string.no;
        /**
         * The window feature, layout, secondary text and selfDismissible have no setter here. So
         * each built dialog uses a title-less window, the same layout and a "no" button, and
         * always closes after either button is clicked.
         */
        private int windowFeature = Window.FEATURE_NO_TITLE;
        private int layoutRes = R.layout.dialog;
        private boolean cancelable = true;
        private View.OnClickListener primaryCL;
        private View.OnClickListener secondaryCL;
        private DialogInterface.OnDismissListener dismissListener;
        private boolean selfDismissible = true;
        /**
         * When set, this literal text wins over messageStringRes; see build().
         */
        @Nullable
        private String message;
        private boolean singleButton;
        @Nullable
        private String title = null;

        public Builder(){

        }

        public Builder text(String message){
            this.message = message;
            return this;
        }

        public Builder singleButton(boolean singleButton){
            this.singleButton = singleButton;
            return this;
        }

        public Builder primaryButtonCallback(View.OnClickListener primaryCL){
            this.primaryCL = primaryCL;
            return this;
        }

        public Builder secondaryButtonCallback(View.OnClickListener secondaryCL){
            this.secondaryCL = secondaryCL;
            return this;
        }

        public Builder primaryButtonTextRes(int primaryButtonStringRes){
            this.primaryButtonStringRes = primaryButtonStringRes;
            return this;
        }

        public Builder dismissCallback(DialogInterface.OnDismissListener dismissListener){
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * Each view lookup is null-checked, so a layout that lacks a view skips that part instead
         * of failing. requestWindowFeature runs before setContentView, as Dialog requires.
         */
        public Dialog build(@NonNull Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(windowFeature);

            dialog.setContentView(layoutRes);
            dialog.setCancelable(cancelable);

            // stretch the dialog to the window width minus a small margin
            View dialogWrapper = dialog.findViewById(R.id.dialogWrapper);

            // Example: a 1080 px window gives a 1020 px wrapper. A window of 60 px or less gives
            // zero or less, and the layout's own width is kept.
            int width = (int)(UIHandler.getWindowWidthPixels(context) - 60.0F);
            if(dialogWrapper != null && width > 0){
                ViewGroup.LayoutParams lp = dialogWrapper.getLayoutParams();
                lp.width = width;
            }

            TextView txtMessage = ((TextView) dialog.findViewById(R.id.txtDescription));
            if(txtMessage != null){
                if(message != null){
                    txtMessage.setText(message);
                } else {
                    txtMessage.setText(messageStringRes);
                }
            }

            TextView primaryButton = ((TextView) dialog.findViewById(R.id.btnPositive));
            if(primaryButton != null){
                primaryButton.setText(primaryButtonStringRes);
                primaryButton.setOnClickListener(new OnPrimaryButtonClickListener(dialog));
            }

            TextView secondaryButton = ((TextView) dialog.findViewById(R.id.btnNegative));
            if(secondaryButton != null){
                // In single-button mode the negative button is removed from the layout with GONE
                // and gets no listener.
                if(!singleButton){
                    secondaryButton.setText(secondaryButtonStringRes);
                    secondaryButton.setOnClickListener(new OnSecondaryButtonClickListener(dialog));
                } else {
                    secondaryButton.setVisibility(View.GONE);
                }
            }

            // The title view is only touched when a title was given, so it is made visible only
            // then.
            if(title != null){
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                if(txtTitle != null){
                    txtTitle.setText(title);
                    txtTitle.setVisibility(View.VISIBLE);
                }
            }

            if(dismissListener != null){
                dialog.setOnDismissListener(dismissListener);
            }

            return dialog;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder textResId(@StringRes int i) {
            this.messageStringRes = i;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Runs the optional secondary callback first and then dismisses, so the callback runs
         * while the dialog is still open.
         */
        private class OnSecondaryButtonClickListener implements View.OnClickListener {
            @NonNull
            private final Dialog dialog;

            public OnSecondaryButtonClickListener(@NonNull Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                if(secondaryCL != null){
                    secondaryCL.onClick(v);
                }
                if(selfDismissible){
                    dialog.dismiss();
                }
            }
        }

        /**
         * Same order as the secondary listener: the caller's callback, then dismiss, which in turn
         * fires any dismiss listener set in build().
         */
        private class OnPrimaryButtonClickListener implements View.OnClickListener {

            @NonNull
            private final Dialog dialog;

            public OnPrimaryButtonClickListener(@NonNull Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                if(primaryCL != null){
                    primaryCL.onClick(v);
                }
                if(selfDismissible){
                    dialog.dismiss();
                }
            }
        }
    }

}
