package kd.bos.dataentity.entity;

import kd.bos.algo.Row;

/**
 * Stand-in for the host's entity object: the fields of one entity row by property name.
 */
public class DynamicObject {

    private final Row row;

    public DynamicObject(Row row) {
        this.row = row;
    }

    public long getLong(String property) {
        return row.getLong(property);
    }

    public int getInt(String property) {
        return row.getInteger(property);
    }

    public boolean getBoolean(String property) {
        return (Boolean)row.get(property);
    }
}
