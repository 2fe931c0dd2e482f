package ch.ls.si.module.creditors.model;

import ch.ls.core.model.response.ResponseList;

/**
 * One page of CreditorsService.getCreditors: {"error", "page", "pages", "count",
 * "items": [Creditor...]}.
 */
public class CreditorsResponse extends ResponseList<Creditor> {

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
