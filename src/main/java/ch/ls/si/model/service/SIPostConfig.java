/*
 * A serializable PostConfig whose two constructors forward to the base, with or without the
 * PostConfigable it is for.
 */
package ch.ls.si.model.service;

import ch.ls.core.model.PostConfig;
import ch.ls.core.model.helpers.PostConfigable;

import java.io.Serializable;

public final class SIPostConfig extends PostConfig implements Serializable {
    public SIPostConfig(final PostConfigable tobesent) {
        super(tobesent);
    }
    public SIPostConfig() {
        super();
    }
}
