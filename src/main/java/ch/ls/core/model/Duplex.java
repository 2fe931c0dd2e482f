/*
 * Maps simplex and duplex printing to stable ids and string resources; fromKey returns DUPLEX, the
 * default, for any id other than 0 or 1, so an unknown stored value becomes double-sided printing.
 */
package ch.ls.core.model;

import android.content.Context;

import ch.dorroria.basecore.R;

import java.io.Serializable;

public enum Duplex implements Serializable {

    SIMPLEX(0, R.string.simplex), DUPLEX(1, R.string.duplex);

    private int id;
    private int title;

    Duplex(int id, int title) {
        this.id = id;
        this.title = title;
    }

    public static Duplex getDefault() {
        return DUPLEX;
    }

    public String getTitle(Context ctx) {
        return ctx.getString(title);
    }

    public int id() {
        return id;
    }

    public static Duplex fromKey(int key) {
        for (Duplex s : Duplex.values()) {
            if (s.id == key) return s;
        }
        return getDefault();
    }
}
