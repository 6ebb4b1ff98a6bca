package kd.bos.algo;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host's row: one result row by column name, compared without case.
 */
public class Row {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Row(Map<String, Object> values) {
        values.forEach((k, v) -> this.values.put(k.toLowerCase(), v));
    }

    public Object get(String field) {
        return values.get(field.toLowerCase());
    }

    public BigDecimal getBigDecimal(String field) {
        return (BigDecimal)get(field);
    }

    public Integer getInteger(String field) {
        Number value = (Number)get(field);
        return value == null ? null : value.intValue();
    }

    public Long getLong(String field) {
        Number value = (Number)get(field);
        return value == null ? null : value.longValue();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
