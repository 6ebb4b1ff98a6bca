package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the host's data set: the rows of a query, read into memory.
 */
public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /** Returns a new data set sorted ascending on the fields, the first field first. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public DataSet orderBy(String[] fields) {
        Comparator<Row> order = (a, b) -> 0;
        for (String field : fields) {
            order = order.thenComparing(row -> (Comparable)row.get(field));
        }
        List<Row> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new DataSet(sorted);
    }

    @Override
    public void close() {
        rows.clear();
    }
}
