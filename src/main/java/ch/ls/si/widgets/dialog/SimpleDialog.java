/*
 * Builds a BaseDialog from the dialog_layout content layout and the dialog_button layout for each
 * button.
 */
package ch.ls.si.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;

public class SimpleDialog extends BaseDialog {

    protected SimpleDialog(BaseDialogBuilder builder) {
        super(builder);
    }

    private final static String TAG = SimpleDialog.class.getSimpleName();

    @Override
    public
    @NonNull
    Dialog create() throws SimpleDialogException {
        return super.create(R.layout.dialog_layout, R.layout.dialog_button);
    }

    /**
     * Its build() returns a SimpleDialog, so display() from this builder shows that layout.
     */
    public static final class SimpleDialogBuilder extends BaseDialogBuilder {

        public SimpleDialogBuilder(@Nullable Context context) {
            super(context);
        }

        @Override
        public SimpleDialog build() {
            return new SimpleDialog(this);
        }
    }
}
