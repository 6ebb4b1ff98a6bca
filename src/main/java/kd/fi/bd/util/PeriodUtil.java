/*
 * Lists the distinct balance periods of a set of orgs that compare to a given period by a
 * caller-given operator, through one query on the gl route, ascending.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class PeriodUtil {

    /**
     * The balance periods of the orgs (distinct fperiodid of t_gl_balance) that compare to periodId
     * by op, ascending.
     */
    public static List<Long> getAcctBalEndPeriodIds(String op, long periodId, Long[] orgIds) {
        SqlBuilder sql = new SqlBuilder().append("select distinct fperiodid from t_gl_balance where fperiodid" + op + "?",
            periodId);
        // One placeholder per org id, so three orgs give "?,?,?"; an empty array makes repeat get
        // -1 and throw IllegalArgumentException.
        sql.append(" and forgid in (" + "?,".repeat(orgIds.length - 1) + "?)", orgIds);
        sql.append(" order by fperiodid");
        List<Long> periodIds = new ArrayList<>();
        // The try block closes the data set after every period id is read; the order comes from
        // the SQL.
        try (DataSet dataSet = DB.queryDataSet(PeriodUtil.class.getName(), DBRoute.of("gl"), sql)) {
            for (Row row : dataSet) {
                periodIds.add(row.getLong("fperiodid"));
            }
        }
        return periodIds;
    }
}
