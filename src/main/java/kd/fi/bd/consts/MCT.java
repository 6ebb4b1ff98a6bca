package kd.fi.bd.consts;

/**
 * The amount kinds of a balance row, in the order their columns are written.
 */
public enum MCT {
    BEGIN, DEBIT, CREDIT, YEAR_DEBIT, YEAR_CREDIT, END
}
