/*
 * Holds a title, introduction and condition text as plain public fields with no behaviour.
 */
package ch.ls.si.model;

import java.io.Serializable;

public final class DefaultText implements Serializable {
    public String title;
    public String introduction;
    public String condition;
}
