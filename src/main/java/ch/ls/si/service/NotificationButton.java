/*
 * Identifies which notification control was tapped. The id travels as an int extra on activity
 * intents, and fromInt turns it back into a constant.
 */
package ch.ls.si.service;

import ch.ls.si.utilities.exceptions.BaseException;

public enum NotificationButton {
    STOP(0),
    SHOW(1);

    private final int id;

    NotificationButton(final int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static class NotificationButtonException extends BaseException {
        public NotificationButtonException(final String message) {
            super(message);
        }
    }

    /**
     * Only ids 0 and 1 map to constants; any other value, including a missing extra read as a
     * default, throws the checked exception.
     */
    public static NotificationButton fromInt(final int id) throws NotificationButtonException {
        for (NotificationButton notificationButton : NotificationButton.values()) {
            if (notificationButton.id == id)
                return notificationButton;
        }
        throw new NotificationButtonException("no such notification button");
    }
}
