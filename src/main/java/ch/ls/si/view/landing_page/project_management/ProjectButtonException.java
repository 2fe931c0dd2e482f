/*
 * Adds no state: its one constructor hands the message straight to BaseException.
 */
package ch.ls.si.view.landing_page.project_management;

import ch.ls.si.utilities.exceptions.BaseException;

public class ProjectButtonException extends BaseException {

    public ProjectButtonException(String message) {
        super(message);
    }
}
