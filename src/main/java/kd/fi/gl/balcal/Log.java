package kd.fi.gl.balcal;

/**
 * Amounts that combine with another log of their kind.
 */
public interface Log {

    void add(Log log);

    void subtract(Log log);

    void negate();

    boolean isZero();
}
