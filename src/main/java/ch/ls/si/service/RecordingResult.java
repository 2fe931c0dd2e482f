/*
 * Carries the start and stop times of one recording inside the STOP broadcast, which is why it is
 * Serializable. Either time may be null when STOP arrives without a START, so the getters throw a
 * checked exception instead of returning null.
 */
package ch.ls.si.service;

import ch.ls.si.utilities.exceptions.BaseException;

import java.io.Serializable;

import org.joda.time.LocalTime;

public class RecordingResult implements Serializable {

    private final LocalTime start;
    private final LocalTime stop;

    /**
     * This is a non-static inner class, so each instance is tied to an enclosing RecordingResult.
     */
    public class RecordingResultException extends BaseException {
        public RecordingResultException(final String message) {
            super(message);
        }
    }


    RecordingResult(LocalTime start, LocalTime stop) {
        this.start = start;
        this.stop = stop;
    }

    public LocalTime getStart() throws RecordingResultException {
        if (start == null)
            throw new RecordingResultException("start is null");
        return start;
    }

    public LocalTime getStop() throws RecordingResultException {
        if (stop == null)
            throw new RecordingResultException("stop is null");
        return stop;
    }

    @Override
    public String toString() {
        // Prints null times as NULL, for example [10:00:00.000]-[NULL].
        return "[" + ((start != null) ? start.toString() : "NULL") + "]-[" + ((stop != null) ? stop.toString() : "NULL") + "]";
    }
}
