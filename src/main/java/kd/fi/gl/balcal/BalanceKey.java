package kd.fi.gl.balcal;

/**
 * The dimensions one balance row is kept on. A common assist not in use is 0.
 */
public record BalanceKey(long accountId, long assgrpId, long accountTableId, long currencyId,
    long measureUnitId, long comassist1Id, long comassist2Id) {
}
