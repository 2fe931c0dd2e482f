package ch.ls.si.module.cost.recurring.model;

import ch.ls.core.model.response.ResponseList;

/**
 * One page of RecurringCostService.getRecurringCostList: {"error", "page", "pages", "count",
 * "items": [RecurringCost...]}.
 */
public class RecurringCostsResponse extends ResponseList<RecurringCost> {

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages;
    }

    public int getCount() {
        return count;
    }
}
