/*
 * Builds a BaseDialog from the dialog_layout_vertical content layout and the
 * dialog_button_vertical layout for each button; otherwise it behaves exactly like SimpleDialog.
 */
package ch.ls.si.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;

public class VerticalButtonDialog extends BaseDialog {

    private final static String TAG = VerticalButtonDialog.class.getSimpleName();

    protected VerticalButtonDialog(BaseDialogBuilder builder) {
        super(builder);
    }

    @Override
    public
    @NonNull
    Dialog create() throws SimpleDialogException {
        return super.create(R.layout.dialog_layout_vertical, R.layout.dialog_button_vertical);
    }

    /**
     * Its build() returns a VerticalButtonDialog, so display() from this builder shows the
     * vertical layouts.
     */
    public static final class VerticalButtonDialogBuilder extends BaseDialogBuilder {

        public VerticalButtonDialogBuilder(@Nullable Context context) {
            super(context);
        }

        @Override
        public VerticalButtonDialog build() {
            return new VerticalButtonDialog(this);
        }
    }
}
