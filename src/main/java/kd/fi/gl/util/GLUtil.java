package kd.fi.gl.util;

public class GLUtil {

    /**
     * A period id is year * YEAR_PERIOD_L + period number (202403 is period 3 of 2024), so
     * periodId / YEAR_PERIOD_L is its year.
     */
    public static final long YEAR_PERIOD_L = 100L;
}
