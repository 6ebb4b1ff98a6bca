package kd.fi.gl.balcal.log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import kd.fi.gl.balcal.BalanceData;
import kd.fi.gl.balcal.BalanceKey;

/**
 * Records the changes of stored balance rows to the log.
 */
public class BalChangeLogger {

    private static final Log LOG = LogFactory.getLog(BalChangeLogger.class);

    /** A change log for each existing row, by its id, holding its amounts before. */
    public Map<String, DataChangeLog> getDataId2Log(String tab, Map<BalanceKey, List<BalanceData>> balData) {
        Map<String, DataChangeLog> dataId2Log = new HashMap<>();
        balData.values().forEach(rows -> rows.forEach(data -> dataId2Log.put(String.valueOf(data.getId()),
            new DataChangeLog(tab, data.getId(), data.getAmounts()))));
        return dataId2Log;
    }

    public void log(DataChangeLog changeLog) {
        LOG.info(changeLog);
    }
}
