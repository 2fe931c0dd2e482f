/*
 * Contract for objects that report a ParentType, with a nested TypeException that getType may
 * throw and that only forwards its message.
 */
package ch.ls.si.model.helpers;

import ch.ls.core.model.ParentType;
import ch.ls.si.utilities.exceptions.BaseException;

public interface TypeEnabled {
    public ParentType getType() throws TypeException;

    public static class TypeException extends BaseException {
        public TypeException(String message) {
            super(message);
        }
    }
}
