package ch.ls.core.utils;

import ch.ls.core.helpers.ContextEnabled;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A set that ignores null: add(null) changes nothing and returns false.
 */
public class NoNullSet<E> extends LinkedHashSet<E> {

    @Override
    public boolean add(E e) {
        return e != null && super.add(e);
    }

    /**
     * Drops the elements whose screen is gone (a ContextEnabled with a null context is decoupled
     * from it and hears no more), and returns the set.
     */
    public static <E extends ContextEnabled> NoNullSet<E> withoutNullContexts(NoNullSet<E> set) {
        for (Iterator<E> it = set.iterator(); it.hasNext(); )
            if (it.next().isNullContext()) it.remove();
        return set;
    }
}
