/*
 * Minimal Partial subclass carrying a public id and name, with getId returning the id field.
 */
package ch.ls.si.model;

import ch.ls.core.helpers.Partial;

import java.io.Serializable;

public final class ESR extends Partial implements Serializable{
       public int id;
        public String name;

    @Override
    public int getId() {
        return this.id;
    }
}
