package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.logging.LogFactory;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.consts.MCT;
import kd.fi.gl.balcal.log.BalChangeLogger;
import kd.fi.gl.balcal.log.DataChangeLog;

/**
 * The base of the balance calculators: book settings, balance keys, and reading and storing rows.
 */
public abstract class BalanceCalculator {

    private static final String KEY_FIELDS = "forgid,fbooktypeid,fperiodid,faccountid,fassgrpid,faccounttableid,"
        + "fcurrencyid,fmeasureunitid,fcomassist1id,fcomassist2id";

    protected final org.apache.commons.logging.Log logger = LogFactory.getLog(getClass());

    /** The extra local currencies of the book. */
    protected List<LocalCurrencyConfigVO> localCurList = new ArrayList<>();

    private final BalChangeLogger balChangeLogger = new BalChangeLogger();
    private boolean comassist1;
    private boolean comassist2;

    protected abstract BalanceLog getLogData(Row rs);

    protected abstract List<BigDecimal> getUpdateBalAmtParam(long periodId, BalanceLog logData,
        BalanceData bal, BalanceData preBal, boolean reCal, long startPeriodId);

    protected abstract boolean isBalZero(BalanceData bal, BalanceLog logData);

    /** Reads from the account book which of the two common assists it uses. */
    protected void initComassist(long orgId, long booktypeId) {
        DynamicObject book = queryBook(orgId, booktypeId, "comassist1,comassist2");
        comassist1 = book.getBoolean("comassist1");
        comassist2 = book.getBoolean("comassist2");
    }

    /** Reads from the account book how many extra local currencies it has, 0 to 2. */
    protected void initMulLocalCurrency(long orgId, long booktypeId) {
        int count = queryBook(orgId, booktypeId, "localcurcount").getInt("localcurcount");
        localCurList = new ArrayList<>();
        for (int i = 2; i < count + 2; i++) {
            localCurList.add(new LocalCurrencyConfigVO(i));
        }
    }

    private DynamicObject queryBook(long orgId, long booktypeId, String fields) {
        return QueryServiceHelper.queryOne("gl_accountbook", fields,
            new QFilter[] {new QFilter("org", "=", orgId), new QFilter("bookstype", "=", booktypeId)});
    }

    /** The key of a balance row. A common assist that the book does not use keys as 0. */
    protected BalanceKey getPK(Row row) {
        return new BalanceKey(row.getLong("faccountid"), row.getLong("fassgrpid"), row.getLong("faccounttableid"),
            row.getLong("fcurrencyid"), row.getLong("fmeasureunitid"), comassist1 ? row.getLong("fcomassist1id") : 0L,
            comassist2 ? row.getLong("fcomassist2id") : 0L);
    }

    protected String getSumupTab() {
        return "t_gl_sumbalance";
    }

    protected BalChangeLogger getBalChangeLogger() {
        return balChangeLogger;
    }

    /**
     * The amount columns, in the order getUpdateBalAmtParam appends their values: the begin columns
     * only when reCal.
     */
    protected List<String> getBalFields(boolean reCal) {
        List<String> fields = new ArrayList<>();
        if (reCal) {
            fields.addAll(List.of("fbeginfor", "fbeginlocal", "fbeginqty"));
        }
        fields.addAll(List.of("fdebitfor", "fcreditfor", "fdebitlocal", "fcreditlocal", "fdebitqty", "fcreditqty",
            "fyeardebitfor", "fyearcreditfor", "fyeardebitlocal", "fyearcreditlocal", "fyeardebitqty",
            "fyearcreditqty", "fendfor", "fendlocal", "fendqty"));
        for (LocalCurrencyConfigVO localCur : localCurList) {
            for (MCT mct : MCT.values()) {
                if (reCal || mct != MCT.BEGIN) {
                    fields.add(localCur.getBalanceField(mct).getDbId());
                }
            }
        }
        return fields;
    }

    /**
     * The rows of tab of the batch's keys at the periods and, with withPre, each key's latest row
     * before them; per key, ascending by period.
     */
    protected Map<BalanceKey, List<BalanceData>> getBalanceData(long orgId, long bookTypeId,
        LogList<BalanceKey> logList, List<Long> periodIds, boolean withPre, String tab) {
        SqlBuilder sql = new SqlBuilder().append("select * from " + tab + " where forgid=?", orgId)
            .append(" and fbooktypeid=?", bookTypeId)
            .append(" and fperiodid<=? order by fperiodid", periodIds.get(periodIds.size() - 1));
        Map<BalanceKey, List<BalanceData>> balData = new HashMap<>();
        try (DataSet dataSet = DB.queryDataSet(getClass().getName(), DBRoute.of("gl"), sql)) {
            for (Row row : dataSet) {
                BalanceKey key = getPK(row);
                long periodId = row.getLong("fperiodid");
                boolean pre = periodId < periodIds.get(0);
                if (logList.containsKey(key) && (pre ? withPre : periodIds.contains(periodId))) {
                    List<BalanceData> rows = balData.computeIfAbsent(key, k -> new ArrayList<>());
                    if (pre) {
                        // Only the latest row before the first period stays.
                        rows.clear();
                    }
                    rows.add(new BalanceData(row, getBalFields(true)));
                }
            }
        }
        return balData;
    }

    /**
     * Per key: its row at periodId from its log (a new all-zero row only with saveZero), then each
     * later row of the key from its own movement, carried on from the values computed before it.
     */
    protected void buildBalParams(long orgId, long bookTypeId, long periodId, LogList<BalanceKey> logList,
        boolean reCal, long startPeriodId, Map<BalanceKey, List<BalanceData>> balData, Params params,
        boolean saveZero) {
        List<String> fields = getBalFields(reCal);
        for (Map.Entry<BalanceKey, Log> entry : logList.entrySet()) {
            BalanceKey key = entry.getKey();
            BalanceLog log = (BalanceLog)entry.getValue();
            BalanceData preBal = null;
            BalanceData bal = new BalanceData();
            List<BalanceData> later = new ArrayList<>();
            for (BalanceData data : balData.getOrDefault(key, new ArrayList<>())) {
                if (data.getPeriodId() < periodId) {
                    preBal = data;
                } else if (data.getPeriodId() == periodId) {
                    bal = data;
                } else {
                    later.add(data);
                }
            }
            List<BigDecimal> values = getUpdateBalAmtParam(periodId, log, bal, preBal, reCal, startPeriodId);
            if (bal.getRow() != null) {
                params.getUpdateParams().add(join(values, List.of(bal.getId())));
            } else if (saveZero || !isBalZero(bal, log)) {
                params.getInsertParams().add(join(List.of(orgId, bookTypeId, periodId, key.accountId(),
                    key.assgrpId(), key.accountTableId(), key.currencyId(), key.measureUnitId(), key.comassist1Id(),
                    key.comassist2Id()), values));
            }
            long prePeriodId = periodId;
            for (BalanceData data : later) {
                values = getUpdateBalAmtParam(data.getPeriodId(), getLogData(data.getRow()), data,
                    new BalanceData(prePeriodId, fields, values), reCal, startPeriodId);
                params.getUpdateParams().add(join(values, List.of(data.getId())));
                prePeriodId = data.getPeriodId();
            }
        }
    }

    private static Object[] join(List<?> first, List<?> second) {
        List<Object> row = new ArrayList<>(first);
        row.addAll(second);
        return row.toArray();
    }

    /**
     * Stores params in the summary table (with reCal the columns are set to the values, else the
     * values are added), then writes the change logs of the updated rows.
     */
    protected void storeSumBalData(boolean reCal, Params params, Map<String, DataChangeLog> dataId2Log) {
        List<String> fields = getBalFields(reCal);
        DB.executeBatch(DBRoute.of("gl"), "insert into " + getSumupTab() + " (" + KEY_FIELDS + ","
            + String.join(",", fields) + ") values (?" + ",?".repeat(9 + fields.size()) + ")", params.getInsertParams());
        DB.executeBatch(DBRoute.of("gl"), "update " + getSumupTab() + " set "
            + fields.stream().map(f -> f + (reCal ? "=?" : "=" + f + "+?")).collect(Collectors.joining(","))
            + " where fid=?", params.getUpdateParams());
        for (Object[] row : params.getUpdateParams()) {
            DataChangeLog changeLog = dataId2Log.get(String.valueOf(row[row.length - 1]));
            changeLog.setAfter(new BalanceData(0, fields, Arrays.asList(row)).getAmounts());
            balChangeLogger.log(changeLog);
        }
    }
}
