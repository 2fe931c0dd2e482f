package ch.ls.si.model;

import ch.ls.core.helpers.Partial;

/**
 * An activity an effort is booked on, read as {"id": 1, "name": "..."} or as a bare id (see
 * LSActivitySerializer). Equal ids make equal activities (see Partial).
 */
public class LSActivity extends Partial {

    public int id;

    public String name;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * An activity known only by its id has no name any more: the server no longer lists it.
     */
    public boolean isDeleted() {
        return name == null;
    }
}
