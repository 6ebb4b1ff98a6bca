package kd.bos.servicehelper;

import java.util.Iterator;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host's entity query: an entity is the table of its name on route "gl", and its
 * properties are the columns.
 */
public class QueryServiceHelper {

    /** Returns the first entity that matches all filters, or null. */
    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        SqlBuilder sql = new SqlBuilder().append("select " + fields + " from " + entity + " where 1=1");
        for (QFilter filter : filters) {
            sql.append(" and " + filter.getProperty() + filter.getCp() + "?", filter.getValue());
        }
        Iterator<Row> rows = DB.queryDataSet(QueryServiceHelper.class.getName(), DBRoute.of("gl"), sql).iterator();
        return rows.hasNext() ? new DynamicObject(rows.next()) : null;
    }
}
