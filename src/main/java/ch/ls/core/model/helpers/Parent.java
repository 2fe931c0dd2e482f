/*
 * Parent object with a read-write int id, a title, a name and its ParentType.
 */
package ch.ls.core.model.helpers;

import ch.ls.core.model.ParentType;

public interface Parent {

    public int getId();

    public void setId(int id);

    public String getTitle();

    public String getName();

    public ParentType getParentType();

}
