/*
 * Holds the title, introduction and conditions text used for a document of a given Status, such as
 * the standard text or a reminder. Instances come from the constructors or from create, which
 * copies a ResponsePieceText and rejects null. The text getters turn null into a stored empty
 * string. getTextsCreateDefaults fills a list so that every Status appears and marks the added
 * entries as default texts. isUsingDefaultTexts reports that flag for every status except
 * STANDARD.
 */
package ch.ls.si.model;

import android.support.annotation.NonNull;

import ch.dorroria.basecore.R;
import ch.ls.core.api.exclusion_stategy.annotation.InternalOnly;
import ch.ls.si.model.helpers.DocumentTextComparator;
import ch.ls.si.model.service.recurring.response_piece.ResponsePieceText;
import ch.ls.si.utilities.exceptions.BaseException;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public final class DocumentText implements Serializable {


    @InternalOnly
    public Status status;

    public String title;

    public String introduction;

    public String conditions;
    private String header;
    @InternalOnly
    private boolean isUsingDefaultTexts;

    public DocumentText(Status status, String title, String introduction, String conditions) {
        this.status = status;
        this.title = title;
        this.introduction = introduction;
        this.conditions = conditions;
    }

    public DocumentText() {

    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Throws DocumentTextException instead of returning null when no response piece is given; the
     * status argument is taken as is.
     */
    public static DocumentText create(ResponsePieceText responsePieceText, Status status) throws DocumentTextException {
        if (responsePieceText == null) {
            throw new DocumentTextException("text is not set");
        }
        return new DocumentText(status, responsePieceText.getTitle(),
            responsePieceText.getIntroduction(), responsePieceText.getConditions());
    }

    public DocumentText(Status status) {
        this.status = status;
    }

    @NonNull
    public String getTitle() {
        if (this.title == null) {
            this.title = "";
        }
        return title;
    }

    public String getIntroduction() {
        if (this.introduction == null) {
            this.introduction = "";
        }
        return introduction;
    }

    public String getConditions() {
        if (this.conditions == null) {
            this.conditions = "";
        }
        return conditions;
    }

    /**
     * Mutates and returns the passed list, which must be non-null and support add. Take a list
     * holding only STANDARD: a placeholder carrying just the status and the default flag is
     * appended for each of the other five statuses. The whole list is then sorted with
     * DocumentTextComparator. Statuses are compared with ==, and duplicate entries already in the
     * list are kept.
     */
    public static List<DocumentText> getTextsCreateDefaults(List<DocumentText> texts) {
        for (Status status: Status.values()) {
            boolean isInside = false;
            for (DocumentText documentText: texts) {
                if (documentText.status == status) {
                    isInside = true;
                }
            }
            if (!isInside) {
                DocumentText documentText = new DocumentText(status);
                documentText.isUsingDefaultTexts = true;
                texts.add(documentText);
            }
        }
        Collections.sort(texts, new DocumentTextComparator());
        return texts;
    }

    public boolean isUsingDefaultTexts() {
        // A STANDARD text never counts as default even when the flag is set, so the flag on a
        // generated STANDARD placeholder has no effect here.
        return isUsingDefaultTexts && status != Status.STANDARD;
    }

    public void isUsingDefaultTexts(boolean isUsingDefaultTexts) {
        this.isUsingDefaultTexts = isUsingDefaultTexts;
    }

    public enum Status implements Serializable {
        STANDARD(0,  R.string.standard, 0),
        REMINDER(12,  R.string.reminder, 1),
        FIRST_REMINDER(3,  R.string.first_reminder, 2),
        SECOND_REMINDER(4,  R.string.second_reminder, 3),
        THIRD_REMINDER(5,  R.string.third_reminder, 4),

        RECEIPT(200,  R.string.delivery_note, 5);
        private final int id;
        private final int title;
        /**
         * Sort position, 0 to 5 in declaration order, kept apart from id because the ids do not
         * follow that order (REMINDER is 12, RECEIPT 200).
         */
        private final int order;

        Status(int id, int title, int order) {
            this.id = id;
            this.title = title;
            this.order = order;
        }

        public int getId() {
            return id;
        }

        /**
         * STANDARD maps to the key "default" and every other status to its id as text, e.g.
         * REMINDER gives "12".
         */
        public String getKey() {
            return (this.id == STANDARD.getId()) ? "default" : id + "";
        }

        public int id() {
            return id;
        }

        public int getTitle() {
            return title;
        }

        public int order() {
            return order;
        }
    }

    public static class DocumentTextException extends BaseException {
        public DocumentTextException(String s) {
            super(s);
        }
    }

}
