package ch.ls.si.model.response;

import java.io.Serializable;

/**
 * Server defaults for a new position, read from the "position" object of a default response.
 */
public class PositionDefaults implements Serializable {

    private float vat;

    public float getVat() {
        return vat;
    }
}
