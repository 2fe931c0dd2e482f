/*
 * Exposes the tab-enabled status that an implementing type stands for.
 */
package ch.ls.si.utilities;

import ch.ls.core.model.helpers.TabEnabled;

public interface WrapperStatus{
    public TabEnabled getCorrespondingStatus();
}
