package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

/**
 * Stand-in for the host's database access: SQL through JDBC on the URL of the property
 * db.&lt;route&gt;.url (by default in-memory H2 with the shipped schema), or on the thread's TX.
 */
public class DB {

    private static final String DEFAULT_URL =
        "jdbc:h2:mem:gl;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:gl-schema.sql'";

    private interface Work<T> {
        T run(Connection connection) throws SQLException;
    }

    public static Connection connect(DBRoute route) throws SQLException {
        return DriverManager.getConnection(System.getProperty("db." + route.getRouteKey() + ".url", DEFAULT_URL));
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return execute(route, connection -> {
            try (PreparedStatement ps = prepare(connection, sql.getSql(), sql.getParams().toArray());
                ResultSet rs = ps.executeQuery()) {
                List<Row> rows = new ArrayList<>();
                while (rs.next()) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        values.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                    }
                    rows.add(new Row(values));
                }
                return new DataSet(rows);
            }
        });
    }

    /** Runs the SQL once for each array of bound values. */
    public static void executeBatch(DBRoute route, String sql, List<Object[]> params) {
        execute(route, connection -> {
            try (PreparedStatement ps = prepare(connection, sql)) {
                for (Object[] values : params) {
                    for (int i = 0; i < values.length; i++) {
                        ps.setObject(i + 1, values[i]);
                    }
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        });
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... params)
        throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    private static <T> T execute(DBRoute route, Work<T> work) {
        TXHandle tx = TX.current();
        try (Connection own = tx == null ? connect(route) : null) {
            return work.run(tx == null ? own : tx.getConnection(route));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
