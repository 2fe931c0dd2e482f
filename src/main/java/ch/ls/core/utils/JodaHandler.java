package ch.ls.core.utils;

import android.support.annotation.NonNull;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JodaHandler {

    /**
     * Converts DateTime to the date and time format used in the UI.
     *
     * @param date DateTime to be converted
     * @return Date as a String in a Readable (user presentable) format, empty if date is null
     */
    public static String getConvertForUI(DateTime date) {
        if (date == null)
            return "";
        final DateTimeFormatter formatter =
                DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
        return formatter.print(date);
    }

    /**
     * Converts LocalDate to a readable date format.
     *
     * @param date Date as LocalDate
     * @return Date as a String in a Readable (user presentable) format, empty if date is null
     */
    @NonNull
    public static String getConvertForUI(LocalDate date) {
        if (date == null) {
            return "";
        } else
            return date.toString("dd.MM.yyyy");
    }

    /**
     * Converts DateTime into the format that is required by the API.
     *
     * @param date as a DateTime
     * @return Date as a String expected by the API, empty if date is null
     */
    public static String getConvertForAPI(DateTime date) {
        if (date == null)
            return "";
        final DateTimeFormatter formatter =
                DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        return formatter.print(date);
    }

    /**
     * Converts a Date coming from the API to a DateTime.
     *
     * @param date The date which was received from the API
     * @return DateTime
     */
    public static DateTime convertFromAPI(String date) {
        final DateTimeFormatter formatter =
                DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        return formatter.parseDateTime(date);
    }

    /**
     * Converts a time as Integer into a LocalTime.
     *
     * @param time time-integer in format: hhmm
     * @return LocalTime
     */
    public static LocalTime convertFromAPILocalTime(int time) {
        // For example, 930 gives 9:30 and 1405 gives 14:05. Hours outside 0-23 or minutes outside
        // 0-59 make LocalTime throw.
        int min = time % 100;
        int hour = (time - min) / 100;
        return new LocalTime(hour, min);
    }

    /**
     * Converts LocalDate into the format that is required by the API.
     *
     * @param date LocalDate
     * @return date as a String in year-month-day format, empty if date is null
     */
    public static String getConvertForAPI(LocalDate date) {
        if (date == null) {
            return "";
        } else
            return date.toString("yyyy-MM-dd");
    }

    /**
     * Converts a year-month-day-format (Format Expected from the API) into a LocalDate.
     *
     * @param date LocalDate needs to be in year-month-day format
     * @return LocalDate, or null if the string is null or empty
     */
    public static LocalDate convertFromAPILocalDate(String date) {
        if (!StringHandler.isGoodString(date))
            return null;
        // Parses ISO text and throws IllegalArgumentException if the text is not ISO.
        return new LocalDate(date);
    }

    /**
     * Converts LocalTime to a readable time Format.
     *
     * @param time LocalTime
     * @return time as a String in format: h:mm
     */
    public static String getConvertForUI(LocalTime time) {
        // For example, 9:05 gives "9:05". The hour is not padded.
        String[] a = toLocalTimeIntArray(time);
        return a[0] + ":" + a[1];
    }

    /**
     * Converts LocalTime into the time-integer format expected by the API.
     *
     * @param time LocalTime
     * @return time as a String in format: hmm
     */
    public static String getConvertForAPI(LocalTime time) {
        String[] a = toLocalTimeIntArray(time);
        // For example, 9:05 gives "905" and 14:30 gives "1430", the same hhmm form that
        // convertFromAPILocalTime reads.
        return a[0] + "" + a[1];
    }

    /**
     * Returns {hour unpadded, minutes padded to two digits}. lt must not be null.
     */
    protected static String[] toLocalTimeIntArray(LocalTime lt) {
        String hour = String.valueOf(lt.getHourOfDay());
        int minutes = lt.getMinuteOfHour();
        String MinuteString = "";
        if (minutes < 10)
            MinuteString += "0";
        MinuteString += minutes;
        return new String[]{hour, MinuteString};
    }
}
