/*
 * Extends the base balance log with foreign, local and quantity begin amounts, so that merging,
 * negating and zero checks of account balance logs also cover the opening figures.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;

public class AcctBalanceLog extends BalanceLog {

    /**
     * Begin amounts start at zero, so a log without them adds nothing when merged.
     */
    private BigDecimal beginFor = BigDecimal.ZERO;
    private BigDecimal beginLocal = BigDecimal.ZERO;
    private BigDecimal beginQty = BigDecimal.ZERO;

    @Override
    public void add(Log log) {
        // As in subtract, the base amounts are always added. The begin amounts are added only for
        // AcctBalanceLog.
        super.add(log);
        if (log instanceof AcctBalanceLog) {
            AcctBalanceLog data = (AcctBalanceLog)log;
            beginFor = beginFor.add(data.beginFor);
            beginLocal = beginLocal.add(data.beginLocal);
            beginQty = beginQty.add(data.beginQty);
        }
    }

    @Override
    public void subtract(Log log) {
        // As in add, the base amounts are always subtracted. The begin amounts are subtracted
        // only for AcctBalanceLog.
        super.subtract(log);
        if (log instanceof AcctBalanceLog) {
            AcctBalanceLog data = (AcctBalanceLog)log;
            beginFor = beginFor.subtract(data.beginFor);
            beginLocal = beginLocal.subtract(data.beginLocal);
            beginQty = beginQty.subtract(data.beginQty);
        }
    }

    @Override
    public void negate() {
        // Begin amounts are negated together with the base amounts, so a reversed log keeps
        // opening and period figures in step.
        super.negate();
        beginFor = beginFor.negate();
        beginLocal = beginLocal.negate();
        beginQty = beginQty.negate();
    }

    public BigDecimal getBeginFor() {
        return beginFor;
    }

    public void setBeginFor(BigDecimal beginFor) {
        this.beginFor = beginFor;
    }

    public BigDecimal getBeginLocal() {
        return beginLocal;
    }

    public void setBeginLocal(BigDecimal beginLocal) {
        this.beginLocal = beginLocal;
    }

    public BigDecimal getBeginQty() {
        return beginQty;
    }

    public void setBeginQty(BigDecimal beginQty) {
        this.beginQty = beginQty;
    }

    @Override
    public boolean isZero() {
        // Zero only when the base check passes and all three begin amounts compare equal to zero,
        // scale ignored.
        return super.isZero() && BigDecimal.ZERO.compareTo(beginFor) == 0
            && BigDecimal.ZERO.compareTo(beginLocal) == 0
            && BigDecimal.ZERO.compareTo(beginQty) == 0;
    }

    @Override
    public String toString() {
        return "AcctBalanceLog{" + "beginFor=" + beginFor + ", beginLocal=" + beginLocal + '}'
            + super.toString();
    }

}
