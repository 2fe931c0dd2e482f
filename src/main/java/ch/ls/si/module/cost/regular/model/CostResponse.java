/*
 * Pairs an error flag with a single Cost, with plain getters and setters. It has no parcel
 * support, so only the contained Cost can be handed through a Parcel.
 */
package ch.ls.si.module.cost.regular.model;

public class CostResponse {

    private boolean error;
    private Cost item;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public Cost getItem() {
        return item;
    }

    public void setItem(Cost item) {
        this.item = item;
    }

    @Override
    public String toString() {
        return "CostResponse{" +
                "error=" + error +
                ", item=" + item +
                '}';
    }
}
