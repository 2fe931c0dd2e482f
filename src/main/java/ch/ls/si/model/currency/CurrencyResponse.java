package ch.ls.si.model.currency;

import ch.ls.core.model.Currency;

import java.util.ArrayList;

/**
 * Body of CurrencyService.getCurrencies, e.g. {"currencies": ["CHF", "EUR"]}; each code becomes a
 * Currency through GsonUtils.gsonForCurrency.
 */
public class CurrencyResponse {

    private ArrayList<Currency> currencies;

    public ArrayList<Currency> getCurrencies() {
        return currencies;
    }
}
