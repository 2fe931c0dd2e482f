/*
 * Comparator that sorts DocumentText objects ascending by their status order; for example, orders
 * 1 and 3 give -2, so dt1 sorts first.
 */
package ch.ls.si.model.helpers;

import ch.ls.si.model.DocumentText;

import java.util.Comparator;

public class DocumentTextComparator implements Comparator<DocumentText> {

    @Override
    public int compare(DocumentText dt1, DocumentText dt2) {
        return dt1.status.order() - dt2.status.order();
    }

}
