package ch.ls.core.utils;

import android.support.annotation.Nullable;
import android.util.Patterns;

import ch.ls.core.config.AppEnvironment;
import ch.ls.core.config.CountrySettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** String helpers for checking, parsing and formatting. */

public class StringHandler {
    private static final String TAG = StringHandler.class.getSimpleName();

    /**
     * Tells if the String is usable. An empty String returns false.
     *
     * @param someString Input String
     * @return if the String was good or not
     */
    public static boolean isGoodString(String someString) {
        // Only null and "" are rejected. Whitespace counts as good, unlike isEmptyString.
        if (someString == null || someString.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Parses a float, ignoring apostrophes and spaces and accepting ',' as decimal separator.
     *
     * @param str string to be parsed, null is treated as an empty string
     * @return float
     * @throws NumberFormatException if the string is not a number
     */
    public static Float floatFromStringOrZero(@Nullable String str) throws NumberFormatException {
        // Null becomes "", so null and empty input both throw NumberFormatException.
        String textAmount = (str == null) ? "" : str;
        // Swiss formatting
        textAmount = textAmount.replace("'", "");
        textAmount = textAmount.replace(" ", ""); // in some country's ,1234 is delimited by space
        Float value;
        try {
            // For example, "1'234.50" gives 1234.5. "12,5" fails here and then gives 12.5. A comma
            // is always read as the decimal separator, so "1,234" gives 1.234.
            value = Float.parseFloat(textAmount);
        } catch (NumberFormatException ex) {
            // retry with ',' as decimal separator
            value = Float.parseFloat(textAmount.replace(',', '.'));
        }
        return value;
    }

    /**
     * Checks if txt contains constraint when ignoring case.
     *
     * @param txt        string to be checked
     * @param constraint string to match
     * @return does the string match ignorant of capital versus small
     */
    public static boolean matchesConstraint(String txt, String constraint) {
        // Locale.US keeps case folding independent of the device locale.
        return txt != null && constraint != null && txt
                .toUpperCase(Locale.US).contains(constraint.toUpperCase(Locale.US));
    }

    /**
     * Checks if a string is empty or not
     *
     * @param str The string to be checked
     * @return true if the string is null or only whitespace
     */
    public static boolean isEmptyString(String str) {
        // Whitespace-only input counts as empty.
        return str == null || str.trim().length() <= 0;
    }

    /**
     * Reads the whole InputStream into a String.
     *
     * @param inputStream InputStream which is the source
     * @return the content of the Stream
     * @throws IOException if reading fails
     */
    public static String loadString(InputStream inputStream) throws IOException {
        StringBuilder in = new StringBuilder();

        // Decodes with the platform default charset. The stream is not closed here.
        InputStreamReader reader = new InputStreamReader(inputStream);
        char[] buf = new char[1024];
        int numRead;
        while ((numRead = reader.read(buf)) != -1) {
            in.append(buf, 0, numRead);
        }
        return in.toString();
    }

    /**
     * Formats a float to be showed to the user, with grouping separators.  This is used in places
     * other than the EditText Fields.
     *
     * @param value The float which needs to be formatted
     * @return returns the value as a nicely formatted String
     */
    public static String getInPrettyFormat(float value) {
        DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols();
        CountrySettings country = AppEnvironment.getEnvironmentCountry();
        // For example, 1234.5 prints 1'234.50 for Switzerland, 1.234,50 for Germany and 1,234.50
        // otherwise.
        if (country == CountrySettings.SWITZERLAND) {
            dfSymbols.setDecimalSeparator('.');
            dfSymbols.setGroupingSeparator('\'');
        } else if (country == CountrySettings.GERMANY) {
            dfSymbols.setDecimalSeparator(',');
            dfSymbols.setGroupingSeparator('.');
        } else {
            dfSymbols.setDecimalSeparator('.');
            dfSymbols.setGroupingSeparator(',');
        }
        // Always two decimals, rounded with DecimalFormat's default HALF_EVEN mode.
        DecimalFormat df = new DecimalFormat("#,##0.00", dfSymbols);
        return df.format(value);
    }

    /**
     * Formats a float to be showed to the user in an EditText field, without grouping separators.
     *
     * @param value The float which needs to be formatted
     * @return returns the value as a nicely formatted String
     */
    public static String getInPrettyFormatEditText(float value) {
        DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols();
        CountrySettings country = AppEnvironment.getEnvironmentCountry();
        if (country == CountrySettings.SWITZERLAND) {
            dfSymbols.setDecimalSeparator('.');
        } else if (country == CountrySettings.GERMANY) {
            dfSymbols.setDecimalSeparator(',');
        } else {
            dfSymbols.setDecimalSeparator('.');
        }
        // No grouping, e.g. 1234.5 gives 1234.50 or 1234,50. Both forms parse back with
        // floatFromStringOrZero.
        DecimalFormat df = new DecimalFormat("###0.00", dfSymbols);
        return df.format(value);
    }

    /**
     * Makes sure that the webpage url starts with a scheme.
     *
     * @param webpage webaddress to be checked
     * @return webpage string, prefixed with "http://" if it had no http or https scheme
     */
    public static String convertToValidWebsiteAddress(String webpage) {
        if (!webpage.startsWith("http://") && !webpage.startsWith("https://")) {
            webpage = "http://" + webpage;
        }
        return webpage;
    }

    /**
     * Very simple way to ensure the entered email is a valid one.
     *
     * @param email the emailaddress to be checked
     * @return true if it was a valid address
     */
    public static boolean isValidEmail(String email) {
        // Null input throws NullPointerException.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Checks if a string is a float
     *
     * @param str string
     * @return true if it is a float
     */
    public static boolean isValidFloat(String str) {
        boolean isValid = false;
        try {
            // Same rules as floatFromStringOrZero, so null or empty input gives false and "12,5"
            // counts as valid.
            StringHandler.floatFromStringOrZero(str);
            isValid = true;
        } catch (NumberFormatException ex) {
            // fail
        }
        return isValid;
    }

    /**
     * Converts a String into an int or returns 0 if not possible
     *
     * @param str String to convert
     * @return the String as an Integer
     */
    public static int intFromStringOrZero(String str) {
        int out = 0;
        try {
            // Null, empty, decimals like "1.5" and values outside the int range all give 0.
            out = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            // fail
        }
        return out;
    }
}
