/*
 * Holds an optional employee name and reports a missing name as an empty string without storing
 * it.
 */
package ch.ls.si.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

public class Employee implements Serializable {
    @Nullable
    private String name;

    public Employee() {
    }

    public Employee(String name) {
        this.name = name;
    }

    @NonNull
    public String getName() {
        return this.name == null ? "" : name;
    }
}
