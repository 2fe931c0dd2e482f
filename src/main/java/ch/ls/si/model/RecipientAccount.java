/*
 * Holds a recipient account's id, number and title, plus a nested RecipientAccount, and exposes
 * the id through getId.
 */
package ch.ls.si.model;

import ch.ls.core.helpers.Partial;

import java.io.Serializable;

public final class RecipientAccount extends Partial implements Serializable {

    public int id;
    public String number;
    public String title;
    public RecipientAccount recipientAccount;

    @Override
    public int getId() {
        return id;
    }
}
