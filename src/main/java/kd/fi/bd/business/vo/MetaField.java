package kd.fi.bd.business.vo;

/**
 * A field of a balance entity, by the name of its db column.
 */
public class MetaField {

    private final String dbId;

    public MetaField(String dbId) {
        this.dbId = dbId;
    }

    public String getDbId() {
        return dbId;
    }
}
