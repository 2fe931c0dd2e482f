/*
 * Describes a unit type with an id, a name and a `Merchandise.Type`. Equality and hashing depend
 * on the id alone, and cloning gives a shallow copy.
 */
package ch.ls.si.model;

import java.io.Serializable;

public final class UnitType implements Serializable, Cloneable {

    private int id;
    private String name;
    private Merchandise.Type type;

    public UnitType(){}

    public UnitType(int id) {
        this.id = id;
    }

    @Override
    public UnitType clone() {
        UnitType obj = null;
        try {
            obj = (UnitType) super.clone();

        } catch (CloneNotSupportedException e) {
        } catch (Exception e) {
        }
        return obj;
    }

    public int hashCode() {
        return this.id * 12;
    }

    /**
     * Compares hash codes, which are `id * 12`, so two types with the same id are equal whatever
     * their names, for example id 4 giving 48 on both sides.
     */
    public boolean equals(Object entity) {
        boolean result = false;
        if (entity != null) {
            if (entity == this) {
                result = true;
            } else if (entity instanceof UnitType) {
                UnitType doc1 = (UnitType) entity;
                result = this.hashCode() == doc1.hashCode();
            }
        }
        return result;
    }

    /**
     * A null name is replaced by an empty string and stored, so later calls never return null.
     */
    public String getName() {
        if (this.name == null) {
            this.name = "";
        }
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public Merchandise.Type getType() {
        return this.type;
    }
}
