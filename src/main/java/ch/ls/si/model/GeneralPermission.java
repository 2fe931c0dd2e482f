/*
 * Holds the two general permission flags, invoicing and project management, both false until set
 * or deserialized.
 */
package ch.ls.si.model;

import java.io.Serializable;

public final class GeneralPermission implements Serializable {
    private boolean invoicing;
    private boolean projectmanagement;

    public boolean isInvoicing() {
        return invoicing;
    }

    public void setInvoicing(boolean invoicing) {
        this.invoicing = invoicing;
    }

    public boolean isProjectmanagement() {
        return projectmanagement;
    }

    public void setProjectmanagement(boolean projectmanagement) {
        this.projectmanagement = projectmanagement;
    }

    @Override
    public String toString() {
        // Prints both flags, e.g. GeneralPermission{invoicing=true, projectmanagement=false}.
        return "GeneralPermission{" +
                "invoicing=" + invoicing +
                ", projectmanagement=" + projectmanagement +
                '}';
    }
}
