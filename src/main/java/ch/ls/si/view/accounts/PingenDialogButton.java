/*
 * Holds a button's title and click callback in final fields that are set only through its Builder.
 * Any value the Builder never received stays null.
 */
package ch.ls.si.view.accounts;

import android.view.View;

public class PingenDialogButton {

    private final View.OnClickListener callback;
    private final String title;

    public String getTitle() {
        return title;
    }

    public View.OnClickListener getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        return "PingenDialogButton{" +
            "title='" + title + '\'' +
            ", callback=" + callback +
            '}';
    }

    /**
     * Copies both values from the builder, so changing the builder afterwards does not affect this
     * button.
     */
    private PingenDialogButton(Builder builder) {
        callback = builder.callback;
        title = builder.title;
    }

    public static final class Builder {
        private View.OnClickListener callback;
        private String title;

        public Builder() {
        }

        public Builder callback(View.OnClickListener val) {
            callback = val;
            return this;
        }

        public PingenDialogButton build() {
            return new PingenDialogButton(this);
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }
    }
}
