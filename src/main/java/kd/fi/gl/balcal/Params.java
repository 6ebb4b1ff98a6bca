package kd.fi.gl.balcal;

import java.util.ArrayList;
import java.util.List;

/**
 * The bound values of the rows of a batch to insert and to update.
 */
public class Params {

    private final List<Object[]> insertParams = new ArrayList<>();
    private final List<Object[]> updateParams = new ArrayList<>();

    public List<Object[]> getInsertParams() {
        return insertParams;
    }

    public List<Object[]> getUpdateParams() {
        return updateParams;
    }
}
