/*
 * Holds one balance row as a map from column name to amount, together with its fid, its period
 * and, when read from a table, the source Row. BalanceCalculator builds it either from a queried
 * row with the full field list or from the values it computed for a period. It reads amounts back
 * through getters that give zero for a column the map does not hold.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.fi.bd.business.vo.MetaField;

/**
 * One row of a balance table: its id, period and amounts by column. An amount not held is zero.
 */
public class BalanceData {

    /**
     * Keyed by the db column names that getBalFields gives; getAmounts returns this map itself.
     */
    private final Map<String, BigDecimal> amounts = new HashMap<>();
    /**
     * Stays 0 unless the row constructor read it.
     */
    private long id;
    private long periodId;
    /**
     * Null for the other two constructors; buildBalParams tests it to choose an update over an
     * insert.
     */
    private Row row;

    public BalanceData() {
    }

    /** The row as read from the table, with the amounts of the fields. */
    public BalanceData(Row row, List<String> fields) {
        this.row = row;
        id = row.getLong("fid");
        periodId = row.getLong("fperiodid");
        // A column that is null in the row is put as null, and get then returns that null rather
        // than zero.
        fields.forEach(field -> amounts.put(field, row.getBigDecimal(field)));
    }

    /** The values computed for a period, in the order of the fields. */
    public BalanceData(long periodId, List<String> fields, List<?> values) {
        this.periodId = periodId;
        for (int i = 0; i < fields.size(); i++) {
            // values needs at least as many entries as fields, in the same order, each a
            // BigDecimal, or the cast throws ClassCastException. storeSumBalData passes a whole
            // update row, whose trailing fid lies past the fields and is never read.
            amounts.put(fields.get(i), (BigDecimal)values.get(i));
        }
    }

    public long getId() {
        return id;
    }

    public long getPeriodId() {
        return periodId;
    }

    public Row getRow() {
        return row;
    }

    public Map<String, BigDecimal> getAmounts() {
        return amounts;
    }

    public BigDecimal getMulLocalAmt(MetaField field) {
        return get(field.getDbId());
    }

    /**
     * A column with no entry reads as ZERO; a column held with null reads as null.
     */
    private BigDecimal get(String field) {
        return amounts.getOrDefault(field, BigDecimal.ZERO);
    }

    public BigDecimal getBeginFor() {
        return get("fbeginfor");
    }

    public BigDecimal getBeginLocal() {
        return get("fbeginlocal");
    }

    public BigDecimal getBeginQty() {
        return get("fbeginqty");
    }

    public BigDecimal getDebitFor() {
        return get("fdebitfor");
    }

    public BigDecimal getCreditFor() {
        return get("fcreditfor");
    }

    public BigDecimal getDebitLocal() {
        return get("fdebitlocal");
    }

    public BigDecimal getCreditLocal() {
        return get("fcreditlocal");
    }

    public BigDecimal getDebitQty() {
        return get("fdebitqty");
    }

    public BigDecimal getCreditQty() {
        return get("fcreditqty");
    }

    public BigDecimal getYearDebitFor() {
        return get("fyeardebitfor");
    }

    public BigDecimal getYearCreditFor() {
        return get("fyearcreditfor");
    }

    public BigDecimal getYearDebitLocal() {
        return get("fyeardebitlocal");
    }

    public BigDecimal getYearCreditLocal() {
        return get("fyearcreditlocal");
    }

    public BigDecimal getYearDebitQty() {
        return get("fyeardebitqty");
    }

    public BigDecimal getYearCreditQty() {
        return get("fyearcreditqty");
    }

    public BigDecimal getEndFor() {
        return get("fendfor");
    }

    public BigDecimal getEndLocal() {
        return get("fendlocal");
    }

    public BigDecimal getEndQty() {
        return get("fendqty");
    }
}
