/*
 * Accumulates the movement of one balance key: foreign, local and quantity debit and credit, a
 * count, and extra local currency amounts keyed by db column. LogList merges the logs of an equal
 * key through add, and each operation acts field by field. After add and then subtract of the same
 * log, every amount compares equal to its start. isZero decides whether a key has any movement at
 * all.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.fi.bd.business.vo.MetaField;

/**
 * The debit and credit amounts and the count of one balance key, with the amounts of the extra
 * local currencies by field. Every amount starts at zero.
 */
public class BalanceLog implements Log {

    /**
     * Starting at ZERO lets add and subtract work on a fresh log with no null checks.
     */
    private BigDecimal debitFor = BigDecimal.ZERO;
    private BigDecimal creditFor = BigDecimal.ZERO;
    private BigDecimal debitLocal = BigDecimal.ZERO;
    private BigDecimal creditLocal = BigDecimal.ZERO;
    private BigDecimal debitQty = BigDecimal.ZERO;
    private BigDecimal creditQty = BigDecimal.ZERO;
    /**
     * isZero also needs this to be 0, so a log with count 1 and all amounts zero is not zero.
     */
    private int count;
    /**
     * Keyed by MetaField db id, such as fdebitlocal2; a field with no entry reads as ZERO.
     */
    private final Map<String, BigDecimal> mulLocalAmts = new HashMap<>();

    @Override
    public void add(Log log) {
        // The cast throws ClassCastException for a Log that is not a BalanceLog; a subclass
        // passes, and only the fields declared here are taken from it.
        BalanceLog data = (BalanceLog)log;
        debitFor = debitFor.add(data.debitFor);
        creditFor = creditFor.add(data.creditFor);
        debitLocal = debitLocal.add(data.debitLocal);
        creditLocal = creditLocal.add(data.creditLocal);
        debitQty = debitQty.add(data.debitQty);
        creditQty = creditQty.add(data.creditQty);
        count += data.count;
        // merge keeps the fields that only this log has and adds into shared ones, so 1 plus 1 in
        // fdebitlocal2 gives 2.
        data.mulLocalAmts.forEach((field, amt) -> mulLocalAmts.merge(field, amt, BigDecimal::add));
    }

    @Override
    public void subtract(Log log) {
        BalanceLog data = (BalanceLog)log;
        debitFor = debitFor.subtract(data.debitFor);
        creditFor = creditFor.subtract(data.creditFor);
        debitLocal = debitLocal.subtract(data.debitLocal);
        creditLocal = creditLocal.subtract(data.creditLocal);
        debitQty = debitQty.subtract(data.debitQty);
        creditQty = creditQty.subtract(data.creditQty);
        count -= data.count;
        // A field that only the other log has enters negated: subtracting 1 from an empty map
        // stores -1, and a field that reaches 0 stays in the map.
        data.mulLocalAmts.forEach((field, amt) -> mulLocalAmts.merge(field, amt.negate(), BigDecimal::add));
    }

    @Override
    public void negate() {
        // Turns 10 into -10 and a count of 2 into -2, extra local amounts included.
        debitFor = debitFor.negate();
        creditFor = creditFor.negate();
        debitLocal = debitLocal.negate();
        creditLocal = creditLocal.negate();
        debitQty = debitQty.negate();
        creditQty = creditQty.negate();
        count = -count;
        mulLocalAmts.replaceAll((field, amt) -> amt.negate());
    }

    @Override
    public boolean isZero() {
        // compareTo is used rather than equals so that 0.00 counts as zero; an empty mulLocalAmts
        // passes allMatch.
        return count == 0 && BigDecimal.ZERO.compareTo(debitFor) == 0 && BigDecimal.ZERO.compareTo(creditFor) == 0
            && BigDecimal.ZERO.compareTo(debitLocal) == 0 && BigDecimal.ZERO.compareTo(creditLocal) == 0
            && BigDecimal.ZERO.compareTo(debitQty) == 0 && BigDecimal.ZERO.compareTo(creditQty) == 0
            && mulLocalAmts.values().stream().allMatch(amt -> BigDecimal.ZERO.compareTo(amt) == 0);
    }

    public BigDecimal getMulLocalAmt(MetaField field) {
        return mulLocalAmts.getOrDefault(field.getDbId(), BigDecimal.ZERO);
    }

    public void putMulLocalAmt(MetaField field, BigDecimal amt) {
        // Replaces any amount held for the field; add is the way to accumulate.
        mulLocalAmts.put(field.getDbId(), amt);
    }

    public BigDecimal getDebitFor() {
        return debitFor;
    }

    public void setDebitFor(BigDecimal debitFor) {
        this.debitFor = debitFor;
    }

    public BigDecimal getCreditFor() {
        return creditFor;
    }

    public void setCreditFor(BigDecimal creditFor) {
        this.creditFor = creditFor;
    }

    public BigDecimal getDebitLocal() {
        return debitLocal;
    }

    public void setDebitLocal(BigDecimal debitLocal) {
        this.debitLocal = debitLocal;
    }

    public BigDecimal getCreditLocal() {
        return creditLocal;
    }

    public void setCreditLocal(BigDecimal creditLocal) {
        this.creditLocal = creditLocal;
    }

    public BigDecimal getDebitQty() {
        return debitQty;
    }

    public void setDebitQty(BigDecimal debitQty) {
        this.debitQty = debitQty;
    }

    public BigDecimal getCreditQty() {
        return creditQty;
    }

    public void setCreditQty(BigDecimal creditQty) {
        this.creditQty = creditQty;
    }

    /**
     * count is private and has no getter, so outside this class it is read only through add,
     * subtract, isZero and toString.
     */
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "BalanceLog{" + "debitFor=" + debitFor + ", creditFor=" + creditFor + ", debitLocal=" + debitLocal
            + ", creditLocal=" + creditLocal + ", debitQty=" + debitQty + ", creditQty=" + creditQty + ", count="
            + count + ", mulLocalAmts=" + mulLocalAmts + '}';
    }
}
