/*
 * Holds the parsed upload reply: an error flag and an optional item whose number the picker screen
 * shows in its success dialog. item may be null, so callers check it before reading the number.
 */
package ch.ls.si.module.costdraft.model.upload;

import android.support.annotation.Nullable;

public class CostDraftNumberResponse {
    private boolean error;
    @Nullable
    private ItemNumber item;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    @Nullable
    public ItemNumber getItem() {
        return item;
    }

    public void setItem(@Nullable ItemNumber item) {
        this.item = item;
    }

    @Override
    public String toString() {
        return "CostDraftNumberResponse{" +
                "error=" + error +
                ", item=" + item +
                '}';
    }
}
