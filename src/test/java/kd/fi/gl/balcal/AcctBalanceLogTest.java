/*
 * Checks that AcctBalanceLog carries its base amounts, its begin local amount and its extra local
 * amounts through add, subtract and negate, and that isZero sees all of them.
 */
package kd.fi.gl.balcal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.fi.bd.business.vo.MetaField;

public class AcctBalanceLogTest {

    /**
     * Used only as a key of the extra local amounts.
     */
    private static final MetaField LOCAL2 = new MetaField("fdebitlocal2");

    @Test
    public void combinesBaseBeginAndExtraLocalAmounts() {
        AcctBalanceLog log = new AcctBalanceLog();
        log.setBeginLocal(BigDecimal.TEN);
        log.putMulLocalAmt(LOCAL2, BigDecimal.ONE);
        BalanceLog plain = new BalanceLog();
        plain.setDebitFor(BigDecimal.TEN);

        // A plain log adds its base amounts, as subtract takes them.
        log.add(plain);
        // plain adds 10 to a debit of 0.
        assertEquals("10", log.getDebitFor().toPlainString());

        AcctBalanceLog sum = new AcctBalanceLog();
        sum.add(log);
        sum.add(log);
        assertEquals("20 20 2", sum.getDebitFor() + " " + sum.getBeginLocal() + " " + sum.getMulLocalAmt(LOCAL2));
        sum.subtract(log);
        sum.subtract(log);
        assertTrue(sum.isZero());

        log.subtract(plain);
        log.negate();
        // Subtracting plain brings debit back to 0; negate then turns begin 10 into -10 and local
        // 2 from 1 into -1.
        assertEquals("0 -10 -1", log.getDebitFor() + " " + log.getBeginLocal() + " " + log.getMulLocalAmt(LOCAL2));
        assertFalse(log.isZero());
    }
}
