/*
 * Defines the abstract base for catalog items, whose kind is one of three enum constants, each
 * carrying a numeric id and two string resource ids. The kind must be given with setType before
 * reading it, since getType throws TypeNotSetException while it is unset. The enum also acts as a
 * list tab: it turns itself into a path parameter and carries a flag telling the list whether to
 * reload.
 */
package ch.ls.si.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import ch.dorroria.basecore.R;
import ch.ls.core.helpers.Partial;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.helpers.TitleAble;
import ch.ls.si.utilities.exceptions.TypeNotSetException;

import java.util.HashMap;

public abstract class Merchandise extends Partial
{
    public enum Type implements TitleAble, TabEnabled
    {
        SERVICES(1, R.string.services, R.string.new_service),
        PRODUCTS(2, R.string.products, R.string.new_product),
        BOTH(3, R.string.service_or_product, R.string.new_item);

        /**
         * The flag lives on the constant, and each enum constant is one shared instance, so
         * setting it for one list affects every reader of that constant until it is cleared.
         */
        private boolean reload;
        private final int id;
        @StringRes
        private final int title;
        @StringRes
        private final int titleForNewItem;

        Type(final int id, @StringRes final int title, @StringRes final int titleForNewItem)
        {
            this.id = id;
            this.title = title;
            this.titleForNewItem = titleForNewItem;
        }

        public static Type getDefault()
        {
            return SERVICES;
        }

        @Override
        public int getId()
        {
            return this.id;
        }

        @StringRes
        @Override
        public int getTitle()
        {
            return this.title;
        }

        @Override
        public boolean shouldReloadList()
        {
            return reload;
        }

        @Override
        public void shouldReloadList(final boolean b)
        {
            reload = b;
        }

        /**
         * The arguments map is never read; the result is just the id, e.g. "2" for PRODUCTS.
         */
        @Override
        public String filterAsPathParam(HashMap<String, String> arguments)
        {
            return String.valueOf(this.id);
        }

        /**
         * Scans the three constants in turn; an unknown id such as 4 throws
         * IllegalArgumentException instead of returning null.
         */
        public static Type fromKey(final int statusId)
        {
            for (final Type catalogType : Type.values()) {
                if (catalogType.getId() == statusId) {
                    return catalogType;
                }
            }
            throw new IllegalArgumentException("no such status as " + statusId);
        }

        @StringRes
        public int getTitleForNewItem()
        {
            return titleForNewItem;
        }

        /**
         * Resolves the title resource through the given context into display text.
         */
        public String getTitle(Context context)
        {
            return context.getString(title);
        }

        /**
         * Returns only the two concrete kinds, products before services, leaving out BOTH; a new
         * array is built on each call.
         */
        public static Type[] realValues() {
            return new Type[]{PRODUCTS, SERVICES};
        }
    }

    private Type type;

    public void setType(Type type) {
        this.type = type;
    }

    @NonNull
    public Type getType() throws TypeNotSetException {
        if (null == this.type) {
            throw new TypeNotSetException("Merchandise type not set");
        }
        return this.type;
    }
}
