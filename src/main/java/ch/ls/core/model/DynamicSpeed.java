package ch.ls.core.model;

import java.io.Serializable;

/**
 * A post delivery speed offered by the server, as {"id": 1, "name": "..."}.
 */
public class DynamicSpeed implements Serializable {

    public int id;

    public String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
