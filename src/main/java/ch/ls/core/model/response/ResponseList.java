/*
 * Paged API list response that adds a typed item list to the page, pages and count fields it
 * inherits from ResponseListBase.
 */
package ch.ls.core.model.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public class ResponseList<E> extends ResponseListBase {

    static final public int ERROR_JSON_IS_NULL = -1;

    @Nullable
    private ArrayList<E> items;

    @Override
    public String toString() {
        // Builds a debug string from the paging fields and the toString of every item, and prints
        // a null list as size 0 instead of failing on it.
        final StringBuilder sb = new StringBuilder();
        sb.append("[error=").append(error);
        sb.append(", page=").append(page);
        sb.append(", paget_total=").append(pages);
        sb.append(", count=").append(count);
        if (items != null) {
            sb.append(", items_size=").append(items.size());
            for (E listItem : items) {
                sb.append("[").append(listItem.toString()).append("]");
            }
        } else {
            sb.append(", items size=0 (null)");
        }
        sb.append("]");
        return sb.toString();
    }

    @NonNull
    public ArrayList<E> getItems() {
        // Creates and keeps an empty list when none was set, so callers never get null and
        // anything they add to it stays in this response.
        if (items == null)
            items = new ArrayList<>();
        return items;
    }
}
