/*
 * Pairs the table and id of a balance row with its amounts before a store and, once set, after it.
 * BalChangeLogger creates it before the store and prints it through toString.
 */
package kd.fi.gl.balcal.log;

import java.math.BigDecimal;
import java.util.Map;

/**
 * The amounts of one balance row before and after a store.
 */
public class DataChangeLog {

    private final String tab;
    private final long dataId;
    private final Map<String, BigDecimal> before;
    /**
     * Null until setAfter, so toString prints after=null before then.
     */
    private Map<String, BigDecimal> after;

    public DataChangeLog(String tab, long dataId, Map<String, BigDecimal> before) {
        this.tab = tab;
        this.dataId = dataId;
        this.before = before;
    }

    public void setAfter(Map<String, BigDecimal> after) {
        this.after = after;
    }

    @Override
    public String toString() {
        return "DataChangeLog{" + "tab=" + tab + ", dataId=" + dataId + ", before=" + before + ", after=" + after
            + '}';
    }
}
