/*
 * Delivery speeds with stable ids and titles, plus helpers that map between constants and their
 * positions in values() and in the title array from valuesAsStringArray.
 */
package ch.ls.core.model;

import android.content.Context;

import ch.dorroria.basecore.R;

public enum Speed {
	PRIORITY(1, R.string.priority), ECONOMY(2, R.string.economy);
    private int id;
    private int title;

    Speed(int id, int title) {
        this.id = id;
        this.title = title;
    }

	public static Speed fromKey(int id) {
		for (Speed s : Speed.values()) {
			if (s.id() == id) return s;
		}
        return getDefault();
	}

	public static Speed getDefault() {
        return PRIORITY;
    }

    public int id() {
        return id;
    }

    /**
     * Titles come out in declaration order, so index i of this array matches fromIndex(i) and the
     * result of indexOf.
     */
    public static String[] valuesAsStringArray(Context ctx) {
        Speed[] vals = values();
        String[] result = new String[vals.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = ctx.getString(vals[i].title());
        }
        return result;
    }

    private int title() {
        return title;
    }

    /**
     * Returns 0, the position of PRIORITY, for null; any non-null constant is found by the loop.
     */
    public static int indexOf(Speed speed) {
        if(speed != null) {
            Speed[] vals = values();
            for (int i = 0; i < vals.length; i++) {
                if (vals[i] == speed) return i;
            }
            return 0;
        }
        return 0;
    }

    /**
     * There is no bounds check, so a position outside 0 to 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Speed fromIndex(int position) {
        Speed[] vals = values();
        return vals[position];
    }

    public String getTitle(Context ctx) {
        return ctx.getString(title);
    }
}
