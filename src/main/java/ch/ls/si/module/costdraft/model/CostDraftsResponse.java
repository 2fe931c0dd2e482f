package ch.ls.si.module.costdraft.model;

import ch.ls.core.model.response.ResponseList;

/**
 * One page of CostDraftService.getCostDrafts: {"error", "page", "pages", "count",
 * "items": [CostDraft...]}.
 */
public class CostDraftsResponse extends ResponseList<CostDraft> {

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
