/*
 * Lets the categories list report row clicks and request more pages.
 */
package ch.ls.si.module.categories.list;

import ch.ls.si.module.categories.model.Category;

public interface CategoriesListCallback {
    void onClicked(Category item);

    void onNearTheEdge(int position);
}
