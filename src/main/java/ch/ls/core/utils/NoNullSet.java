package ch.ls.core.utils;

import java.util.LinkedHashSet;

/**
 * A set that ignores null: add(null) changes nothing and returns false.
 */
public class NoNullSet<E> extends LinkedHashSet<E> {

    @Override
    public boolean add(E e) {
        return e != null && super.add(e);
    }
}
