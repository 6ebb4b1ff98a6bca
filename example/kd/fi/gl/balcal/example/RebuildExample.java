package kd.fi.gl.balcal.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.fi.gl.balcal.AcctBalanceCalculator;

/**
 * Runs a data SQL file into the database, rebuilds the summary balances of one org, book type and
 * period, and prints each summary row of that org and book type.
 * Arguments: data file, org id, book type id, period id.
 */
public class RebuildExample {

    public static void main(String[] args) throws IOException {
        for (String statement : Files.readString(Path.of(args[0])).split(";")) {
            if (!statement.isBlank()) {
                DB.executeBatch(DBRoute.of("gl"), statement, List.<Object[]>of(new Object[0]));
            }
        }
        long orgId = Long.parseLong(args[1]);
        long booktypeId = Long.parseLong(args[2]);
        new AcctBalanceCalculator().reCalculateAcct(orgId, booktypeId, Long.parseLong(args[3]));

        SqlBuilder sql = new SqlBuilder().append("select fperiodid,faccountid,fbeginlocal,fdebitlocal,fcreditlocal,"
            + "fyeardebitlocal,fyearcreditlocal,fendlocal,fbeginlocal2,fendlocal2 from t_gl_sumbalance"
            + " where forgid=? and fbooktypeid=? order by fperiodid,faccountid", orgId, booktypeId);
        for (Row row : DB.queryDataSet(RebuildExample.class.getName(), DBRoute.of("gl"), sql)) {
            System.out.println(row);
        }
    }
}
