/*
 * Runs AcctBalanceCalculator.reCalculateAcct against the gl database. Each test writes detail rows
 * to t_gl_balance, sometimes with prior rows in t_gl_sumbalance, rebuilds from one period, and
 * compares the local amounts of a summary row as one space-joined string. The book of org 1 and
 * book type 1 starts at 202401 and has one extra local currency, so the string ends with
 * fbeginlocal2 and fendlocal2.
 */
package kd.fi.gl.balcal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class AcctBalanceCalculatorTest {

    @Before
    public void clear() {
        // Each test starts from empty tables, so summary rows written by one test never feed
        // another.
        Stream.of("t_gl_balance", "t_gl_sumbalance", "gl_accountbook").forEach(tab -> sql("delete from " + tab));
        // localcurcount 1 makes initMulLocalCurrency add local currency 2 only.
        sql("insert into gl_accountbook (org, bookstype, startperiod, localcurcount) values (1, 1, 202401, 1)");
    }

    private static void sql(String sql, Object... values) {
        // Runs one statement as a batch of a single parameter row.
        DB.executeBatch(DBRoute.of("gl"), sql, List.<Object[]>of(values));
    }

    private static void detail(long periodId, long accountId, long assgrpId, int begin, int debit, int credit,
        int begin2) {
        sql("insert into t_gl_balance (forgid, fbooktypeid, fperiodid, faccountid, fassgrpid, fbeginlocal,"
            + " fdebitlocal, fcreditlocal, fbeginlocal2) values (1, 1, ?, ?, ?, ?, ?, ?, ?)",
            periodId, accountId, assgrpId, begin, debit, credit, begin2);
    }

    /**
     * A prior summary row of account 1001 with only debit and year debit set.
     */
    private static void sum(long periodId, int debit, int yearDebit) {
        sql("insert into t_gl_sumbalance (forgid, fbooktypeid, fperiodid, faccountid, fdebitlocal, fyeardebitlocal)"
            + " values (1, 1, ?, 1001, ?, ?)", periodId, debit, yearDebit);
    }

    /** begin, debit, credit, year debit, year credit, end, then begin and end of local currency 2. */
    private static String sumRow(long periodId, long accountId) {
        SqlBuilder sql = new SqlBuilder().append("select * from t_gl_sumbalance where fperiodid=? and faccountid=?",
            periodId, accountId);
        for (Row row : DB.queryDataSet("test", DBRoute.of("gl"), sql)) {
            // stripTrailingZeros with toPlainString prints 1500.00 as 1500; only the first
            // matching row is read.
            return Stream.of("fbeginlocal", "fdebitlocal", "fcreditlocal", "fyeardebitlocal", "fyearcreditlocal",
                "fendlocal", "fbeginlocal2", "fendlocal2")
                .map(f -> row.getBigDecimal(f).stripTrailingZeros().toPlainString()).collect(Collectors.joining(" "));
        }
        // Null means no summary row exists for that period and account.
        return null;
    }

    @Test
    public void rebuildSumsDetailRowsPerKey() {
        detail(202401, 1001, 1, 1000, 300, 200, 140);
        detail(202401, 1001, 2, 500, 100, 0, 70);
        detail(202401, 2001, 0, -1500, 0, 50, -210);
        // The book uses no common assist, so rows that differ only there are summed too.
        sql("update t_gl_balance set fcomassist1id=7 where fassgrpid=2");
        new AcctBalanceCalculator().reCalculateAcct(1, 1, 202401);
        // Both assist groups add up: begin 1000 + 500 = 1500, debit 300 + 100 = 400, credit 200,
        // end 1500 + 400 - 200 = 1700, and local 2 begin 140 + 70 = 210.
        assertEquals("1500 400 200 400 200 1700 210 210", sumRow(202401, 1001));
        // End is -1500 + 0 - 50 = -1550.
        assertEquals("-1500 0 50 0 50 -1550 -210 -210", sumRow(202401, 2001));
    }

    @Test
    public void laterRowsCarryOnAndYearTotalsRestartInANewYear() {
        detail(202401, 1001, 0, 1000, 300, 200, 0);
        detail(202402, 1001, 0, 0, 0, 0, 0);
        detail(202403, 1001, 0, 0, 0, 0, 0);
        detail(202501, 1001, 0, 0, 0, 0, 0);
        sum(202402, 50, 0);
        sum(202501, 20, 0);
        new AcctBalanceCalculator().reCalculateAcct(1, 1, 202401);
        // Begin carries the end of 202401, 1000 + 300 - 200 = 1100; debit 50 comes from the
        // summary row, year debit is 300 + 50 = 350, and end is 1100 + 50 = 1150.
        assertEquals("1100 50 0 350 200 1150 0 0", sumRow(202402, 1001));
        // There was no summary row at 202403, and later periods only update rows that exist, so
        // none is made.
        assertNull(sumRow(202403, 1001));
        // Begin 1150 carries into the new year, while year debit restarts at that period's debit
        // of 20.
        assertEquals("1150 20 0 20 0 1170 0 0", sumRow(202501, 1001));
    }

    @Test
    public void yearTotalsWithoutAnEarlierRow() {
        // In the start period the year totals before it stay; in another, they are the movement.
        detail(202401, 1001, 0, 0, 300, 0, 0);
        sum(202401, 100, 900);
        detail(202402, 1001, 0, 0, 40, 0, 0);
        new AcctBalanceCalculator().reCalculateAcct(1, 1, 202401);
        // Year debit 1100 is 900 - 100 + 300: the stored year total less the stored debit, plus
        // the new debit.
        assertEquals("0 300 0 1100 0 300 0 0", sumRow(202401, 1001));
        sql("delete from t_gl_sumbalance");
        new AcctBalanceCalculator().reCalculateAcct(1, 1, 202402);
        // With no earlier summary row outside the start period, year debit equals the period's
        // movement, 40.
        assertEquals("0 40 0 40 0 40 0 0", sumRow(202402, 1001));
    }

    @Test
    public void zeroRowsAndEmptyPeriodsWriteNothing() {
        detail(202401, 1001, 0, 0, 0, 0, 0);
        new AcctBalanceCalculator().reCalculateAcct(1, 1, 202401);
        new AcctBalanceCalculator().reCalculateAcct(1, 1, 202403);
        // An all-zero detail row and a period with no detail rows both leave t_gl_sumbalance
        // without a row.
        assertNull(sumRow(202401, 1001));
        assertNull(sumRow(202403, 1001));
    }
}
