/*
 * Keeps a country known by its code, with the code also serving as its symbol and persisted key.
 * The constructor subscribes an inner listener to the shared SimpleBus. When a countries-fetched
 * event lists a country with the same code, its name is copied here and the listener unsubscribes
 * itself.
 */
package ch.ls.si.model;

import android.content.Context;
import android.util.Log;

import ch.ls.core.events.EventCountriesFetched;
import ch.ls.core.model.Country;
import ch.ls.core.utils.SimpleBus;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.List;

public final class SICountry extends Country implements Serializable {

    private String code;

    /**
     * Transient, so a deserialized country has no listener and never registers one, since only the
     * constructor calls registerEventListener.
     */
    private transient EventListener mEventListener;

    public SICountry(String key) {
        super();
        code = key;
        Log.i(TAG, "register reciever for code=" + code);
        registerEventListener();
    }

    protected void registerEventListener() {
        mEventListener = new EventListener();
        SimpleBus.getBus().register(mEventListener);
    }

    public String getCode() {
        return code;
    }

    @Override
    public boolean matchesConstraint(final Context context, final CharSequence constraint) {
        return super.matchesConstraint(context, constraint);
    }


    /**
     * This method gives the symbol String.
     *
     * @return code
     */
    @Override
    public String symbol() {
        return code;
    }

    /**
     * This method returns the constant key persisted to identify the Object
     *
     * @return key
     */
    public String key() {
        return code;
    }

    public class EventListener {
        @Subscribe
        public void onEventCountriesFetched(final EventCountriesFetched event) {
            final List<Country> countries = event.getCountrues();
            for (Country country : countries) {
                // Every listed entry must be an SICountry or the cast throws. When no code
                // matches, the listener stays registered and waits for the next event.
                if (((SICountry)country).code.equals(SICountry.this.code)) {
                    SICountry.this.name = country.name;
                    Log.i(TAG, "unregister reciever for code=" + SICountry.this.code);
                    // Unregistering after the first match stops later fetches from overwriting the
                    // name.
                    SimpleBus.getBus().unregister(SICountry.this.mEventListener);
                    break;
                }
            }
        }
    }
}
