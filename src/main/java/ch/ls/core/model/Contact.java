/*
 * Abstract base for named contacts that can be searched by name, shallow-cloned and serialized.
 */
package ch.ls.core.model;

import android.content.Context;

import ch.ls.core.api.exclusion_stategy.annotation.EditOnly;
import ch.ls.core.helpers.Partial;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.core.utils.StringHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public abstract class Contact extends Partial implements Searchable, Cloneable, Serializable {
    @EditOnly
    public int id;

    public String name;

    /**
     * Per-instance value from FragmentHandler.createFlowId that serves as the hash code; it is
     * transient, so it is not serialized, and readObject assigns a fresh one after
     * deserialization.
     */
    public transient int objectId = FragmentHandler.createFlowId();

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        objectId = FragmentHandler.createFlowId();
    }

    @Override
    public boolean matchesConstraint(Context ctx, CharSequence constraint) {
        return StringHandler.matchesConstraint(name, constraint.toString());
    }

    /**
     * Shallow copy through Object.clone, so the copy keeps the same objectId and hashes equal to
     * the original; if cloning throws, null is returned.
     */
    public Contact clone() {
        Contact contact = null;
        try {
            contact = (Contact) super.clone();
        } catch (CloneNotSupportedException e) {
        } catch (Exception e) {
        }
        return contact;
    }

    @Override
    public int hashCode() {
        return objectId;
    }

    /**
     * Replaces a null name with an empty string in place, so this getter never returns null.
     */
    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public void setName(String txt) {
        name = txt;
    }

    @Override
    public int getId() {
        return id;
    }
}
