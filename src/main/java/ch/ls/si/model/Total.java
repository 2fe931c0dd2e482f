/*
 * Collects amounts per currency as a list of `SingleCurrencyTotal`, created on first access. Each
 * `addTotal` call appends an entry, even for a currency already present.
 */
package ch.ls.si.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class Total implements Serializable {

    public ArrayList<SingleCurrencyTotal> totals;

    public void addTotal(float total, String currency) {
        getTotals().add(new SingleCurrencyTotal(currency, total));
    }

    public ArrayList<SingleCurrencyTotal> getTotals() {
        if (this.totals == null) {
            this.totals = new ArrayList<>();
        }
        return this.totals;
    }
}
