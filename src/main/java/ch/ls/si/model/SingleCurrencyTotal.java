package ch.ls.si.model;

import java.io.Serializable;

/**
 * One amount of a Total together with its currency code, e.g. 120.5 in "CHF".
 */
public final class SingleCurrencyTotal implements Serializable {

    private final String currency;
    private final float value;

    public SingleCurrencyTotal(String currency, float value) {
        this.currency = currency;
        this.value = value;
    }

    public String getCurrency() {
        return currency;
    }

    public float getValue() {
        return value;
    }
}
