/*
 * A mutable pair of a nullable key and value, reachable both as public fields and through getters
 * and setters. The no-argument constructor leaves both fields null.
 */
package ch.ls.core.utils;

import android.support.annotation.Nullable;

/** A simple key/value pair. */

public class Tuple<X, Y> {
    @Nullable
    public X key;
    @Nullable
    public Y value;

    public Tuple(@Nullable X key, @Nullable Y value) {
        this.key = key;
        this.value = value;
    }

    public Tuple() {
        super();
    }

    @Nullable
    public X getKey() {
        return key;
    }

    @Nullable
    public Y getValue() {
        return value;
    }

    public void setValue(@Nullable Y y) {
        this.value = y;
    }

    public void setKey(@Nullable X x) {
        this.key = x;
    }
}
