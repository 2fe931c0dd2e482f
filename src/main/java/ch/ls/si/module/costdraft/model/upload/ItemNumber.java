package ch.ls.si.module.costdraft.model.upload;

/**
 * The "item" of an upload reply: {"number": "..."}, the number the new draft got.
 */
public class ItemNumber {
    private String number;

    public String getNumber() {
        return number;
    }
}
