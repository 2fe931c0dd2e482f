package ch.ls.si.module.categories.model;

import ch.ls.core.model.response.ResponseList;

/**
 * One page of CategoriesService.getCategoryList: {"error", "page", "pages", "count",
 * "items": [Category...]}.
 */
public class CategoriesResponse extends ResponseList<Category> {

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
