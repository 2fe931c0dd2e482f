/*
 * Describes a piece of free text with x and y position, font size and page number, the page
 * defaulting to 1.
 */
package ch.ls.si.model;

import android.content.Context;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.StringHandler;

import java.io.Serializable;

public final class FreeText implements Serializable {
    public String text;
    public float x;
    public float y;
    public int font_size;
    public int page = 1;


    /**
     * Shows the no_value string in place of empty text, after getText() has replaced null with a
     * stored empty string.
     */
    public String getText(Context ctx) {
        String txt = this.getText();
        if (StringHandler.isEmptyString(txt)) {
            txt =  ctx.getString(R.string.no_value);
        }
        return txt;
    }

    public String getText() {
        if (this.text == null) {
            this.text = "";
        }
        return text;
    }

    /**
     * Unlike getText, reads the raw field and falls back to the no_text string, leaving the field
     * unchanged.
     */
    public String getTitle(Context ctx) {
        return StringHandler.isEmptyString(this.text) ?
            ctx.getString(R.string.no_text) :
            this.text;
    }
}
