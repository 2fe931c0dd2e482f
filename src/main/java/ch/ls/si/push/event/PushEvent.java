/*
 * Turns the numeric event code in a push payload into one of the event constants below, returning
 * null when the code cannot be matched.
 */
package ch.ls.si.push.event;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.JsonElement;

public enum PushEvent {
    WORKFLOW(10),
    SENDING_INFORMATION(9),
    CLIENT_ACTIONS(8),
    PAYMENT_INFORMATION(7),
    CLIENT_REMINCER(6),
    ACCOUNT_AND_BILLING(5),
    DOCUMENT(2),
    RECURRING_INVOICE(1);
    private static final String TAG = PushEvent.class.getSimpleName();
    private final int id;

    PushEvent(int i) {
        this.id = i;
    }

    /**
     * Returns null for a null or non-primitive element, for a value with no matching id, and when
     * getAsInt throws (for example on a non-numeric string), which is only logged; a primitive 7
     * yields PAYMENT_INFORMATION.
     */
    public static PushEvent fromJson(@Nullable JsonElement gson) {
        try {
            if (gson != null && gson.isJsonPrimitive()) {
                int value = gson.getAsInt();

                for (PushEvent event: values()) {
                    if (event.id == value)
                        return event;
                }
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
        return null;
    }
}
