/*
 * Sending channels shown as tabs, each with a fixed id and a title string resource. fromKey maps
 * an id back to a channel and, unlike the other model enums here, throws IllegalArgumentException
 * for an unknown id instead of falling back to a default.
 */
package ch.ls.core.model;

import android.support.annotation.StringRes;

import ch.dorroria.basecore.R;
import ch.ls.core.model.helpers.TabEnabled;

import java.util.HashMap;

public enum LSChannel implements TabEnabled {
    POST(1, R.string.post), FAX(2, R.string.fax), E_REGISTRATION_LETTER(3, R.string.e_registration_letter);

    private final int id;

    @StringRes
    private final int title;

    /**
     * Mutable reload flag set and read through the TabEnabled methods; enum constants are
     * singletons, so each channel's flag is shared across the whole app.
     */
    private boolean reload;

    LSChannel(int id, int title) {
        this.id = id;
        this.title = title;
    }

    @Override
    @StringRes
    public int getTitle() {
        return title;
    }

    @Override
    public String filterAsPathParam(HashMap<String, String> arguments) {
        return "";
    }

    @Override
    public int getId() {
        return id;
    }

    public static LSChannel fromKey(int statusId) {
        for (LSChannel sendcenterType : LSChannel.values()) {
            if (statusId == sendcenterType.getId()) {
                return sendcenterType;
            }
        }
        throw new IllegalArgumentException("no such item id as " + statusId);
    }

    @Override
    public boolean shouldReloadList() {
        return reload;
    }

    @Override
    public void shouldReloadList(boolean b) {
        this.reload = b;
    }
}
