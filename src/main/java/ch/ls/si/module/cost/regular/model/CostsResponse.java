package ch.ls.si.module.cost.regular.model;

import ch.ls.core.model.response.ResponseList;

/**
 * One page of CostService.getCostList: {"error", "page", "pages", "count", "items": [Cost...]}.
 */
public class CostsResponse extends ResponseList<Cost> {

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
