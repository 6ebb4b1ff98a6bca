package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Stand-in for the host's transaction handle: its own connection, opened on first use. Close
 * commits, or rolls back once marked.
 */
public class TXHandle implements AutoCloseable {

    private final TXHandle outer;
    private Connection connection;
    private boolean rollback;

    TXHandle(TXHandle outer) {
        this.outer = outer;
    }

    public Connection getConnection(DBRoute route) throws SQLException {
        if (connection == null) {
            connection = DB.connect(route);
            connection.setAutoCommit(false);
        }
        return connection;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        TX.restore(outer);
        if (connection == null) {
            return;
        }
        try (Connection c = connection) {
            if (rollback) {
                c.rollback();
            } else {
                c.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
