/*
 * Loads the currency list once from a JSON array of strings in the app assets into one static
 * list, and looks currencies up by short name. initialize must run before the other methods return
 * anything useful.
 */
package ch.ls.core.model.service;

import android.content.res.AssetManager;
import android.util.Log;

import ch.ls.core.model.Currency;
import ch.ls.core.utils.JsonHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CurrencyService {

    private final static String TAG = CurrencyService.class.getSimpleName();
    private static List<Currency> mCurrencies = new ArrayList<>();


    /**
     * Compares short_name exactly in a linear scan; it logs and returns null when nothing matches,
     * which includes any call before initialize.
     */
    public static Currency fromKey(String key) {
        for (Currency c : mCurrencies) {
            if (c.short_name.equals(key)) {
                return c;
            }
        }
        Log.e(TAG, "no such currency");
        return null;
    }

    public static void initialize(AssetManager assets) {

        String json = JsonHandler.readFromFile(assets, "currencylist.txt");

        try {
            // The list is replaced before parsing starts, so a JSONException keeps only the
            // entries parsed before the failure, and none if the text is not a JSON array.
            mCurrencies = new ArrayList<>();
            JSONArray jArr = new JSONArray(json);
            for (int i=0; i < jArr.length(); i++)
            {
                Currency crncy = new Currency(jArr.getString(i));
                mCurrencies.add(crncy);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }

    }

    public static List<Currency> getAll() {
        return mCurrencies;
    }

    /**
     * Throws IndexOutOfBoundsException while the list is empty.
     */
    public static Currency getDefault() {
        return mCurrencies.get(0);
    }


}
