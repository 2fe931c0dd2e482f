/*
 * TabEnabled extension whose implementers also supply a SwipeTabEnabled through getStatusSend().
 */
package ch.ls.si.model.helpers;

import ch.ls.core.model.helpers.TabEnabled;

public interface SwipeTabEnabled extends TabEnabled {
    SwipeTabEnabled getStatusSend();
}
