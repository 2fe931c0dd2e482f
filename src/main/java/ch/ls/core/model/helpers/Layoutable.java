/*
 * Object with an id, a page count and a settable Layout, where getLayout may throw
 * LayoutNotSetException instead of returning one.
 */
package ch.ls.core.model.helpers;

import ch.ls.core.model.Layout;
import ch.ls.si.model.exception.LayoutNotSetException;

public interface Layoutable {

    public int getId();
    
    public int getPages();

    void setLayout(Layout layout);

    Layout getLayout() throws LayoutNotSetException;
}
