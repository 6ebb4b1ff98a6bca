/*
 * Rebuilds the cumulative balance records of one org, book type and period from the detail balance
 * table. queryDetailBalance sums t_gl_balance rows per account, currency, unit and the two common
 * assists. reCalculateAcct turns each row into an AcctBalanceLog through getLogData and collects
 * them in a LogList in batches. Each batch is flushed through updateBalance, which loads the
 * stored balances of the affected periods, builds update parameters in recalculation mode and
 * writes them in its own transaction. getUpdateBalAmtParam fixes the positional order of the
 * amounts, with the fields from localCurList appended after the base ones.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.business.vo.MetaField;
import kd.fi.bd.consts.MCT;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.balcal.log.DataChangeLog;
import kd.fi.gl.util.GLUtil;

public class AcctBalanceCalculator extends BalanceCalculator {


    /**
     * Batch threshold: the size is checked before each add, so a batch holds at most 201 entries
     * when updateBalance runs.
     */
    private static final int SIZE = 200;

    public void reCalculateAcct(long orgId, long booktypeId, long periodId) {
        // 初始化辅助核算
        initComassist(orgId, booktypeId);
        // 初始化多币别
        initMulLocalCurrency(orgId, booktypeId);

        // 汇总本期的科目余额信息
        try (DataSet dataSet = queryDetailBalance(orgId, booktypeId, periodId)) {

            LogList<BalanceKey> logList = new LogList<>();
            QFilter forg = new QFilter("org", "=", orgId);
            QFilter fbt = new QFilter("bookstype", "=", booktypeId);
            // The book's start period is passed down to getUpdateBalAmtParam, where it decides how
            // the year-to-date of a period without a previous balance is rebuilt.
            DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "startperiod", new QFilter[] {forg, fbt});
            long startPeriodId = book.getLong("startperiod");

            // Ids of the balance periods from periodId onward for this org; updateBalance loads
            // the stored cumulative balances of these periods for every key in a batch.
            List<Long> sumBalPids = PeriodUtil.getAcctBalEndPeriodIds(">=", periodId, new Long[] {orgId});
            for (Row row : dataSet) {
                BalanceKey key = getPK(row);

                // Flushing before the add means the current row always starts the next batch;
                // updateBalance empties logList after a successful write.
                if (logList.size() > SIZE) {
                    // update balance data
                    updateBalance(orgId, booktypeId, periodId, logList, sumBalPids, startPeriodId);
                }
                logList.add(key, getLogData(row));
            }

            // Writes the tail that never reached the threshold; skipped when the query returned no
            // rows.
            if (!logList.isEmpty()) {
                // update balance data
                updateBalance(orgId, booktypeId, periodId, logList, sumBalPids, startPeriodId);
            }
        }
    }

    @Override
    protected AcctBalanceLog getLogData(Row rs) {
        // Only the period, begin and count sums are copied; the year and end sums selected by the
        // query are not read here.
        AcctBalanceLog log = new AcctBalanceLog();
        log.setDebitFor(rs.getBigDecimal("fdebitfor"));
        log.setCreditFor(rs.getBigDecimal("fcreditfor"));
        log.setDebitLocal(rs.getBigDecimal("fdebitlocal"));
        log.setCreditLocal(rs.getBigDecimal("fcreditlocal"));
        log.setDebitQty(rs.getBigDecimal("fdebitqty"));
        log.setCreditQty(rs.getBigDecimal("fcreditqty"));
        log.setCount(rs.getInteger("fcount"));
        log.setBeginFor(rs.getBigDecimal("fbeginfor"));
        log.setBeginLocal(rs.getBigDecimal("fbeginlocal"));
        log.setBeginQty(rs.getBigDecimal("fbeginqty"));

        // 设置多币别值
        localCurList.forEach(localCur -> {
            // For each extra local currency, the debit, credit and begin log fields are read from
            // the row by their database column ids and stored against their field.
            Collection<MetaField> fields =
                localCur.getBalanceLogFields(new MCT[] {MCT.DEBIT, MCT.CREDIT, MCT.BEGIN});
            fields.forEach(field -> log.putMulLocalAmt(field, rs.getBigDecimal(field.getDbId())));
        });

        return log;
    }


    @Override
    protected List<BigDecimal> getUpdateBalAmtParam(long periodId, BalanceLog logData,
        BalanceData bal, BalanceData preBal, boolean reCal, long startPeriodId) {

        // The order is positional. In recalculation mode it is 3 begin, 6 period, 6 year-to-date
        // and 3 end values (18, the initial capacity), then 6 per local currency. Without
        // recalculation the begin entries are left out, giving 15 plus 5 per currency.
        List<BigDecimal> param = new ArrayList<>(18);
        AcctBalanceLog acctBalanceLog = (AcctBalanceLog)logData;

        // 重计算时，期初取上期期末，无上期时取日志期初
        if (reCal) {
            // "fbeginfor", "fbeginlocal", "fbeginqty",
            param.add(preBal == null ? acctBalanceLog.getBeginFor() : preBal.getEndFor());
            param.add(preBal == null ? acctBalanceLog.getBeginLocal() : preBal.getEndLocal());
            param.add(preBal == null ? acctBalanceLog.getBeginQty() : preBal.getEndQty());
        }

        // "fdebitfor", "fcreditfor", "fdebitlocal", "fcreditlocal", "fdebitqty", "fcreditqty",
        param.add(acctBalanceLog.getDebitFor());
        param.add(acctBalanceLog.getCreditFor());
        param.add(acctBalanceLog.getDebitLocal());
        param.add(acctBalanceLog.getCreditLocal());
        param.add(acctBalanceLog.getDebitQty());
        param.add(acctBalanceLog.getCreditQty());

        // 本年累计借、贷
        if (!reCal || (preBal != null && periodId / GLUtil.YEAR_PERIOD_L != preBal.getPeriodId() / GLUtil.YEAR_PERIOD_L)) {
            // 非重计算时 或 跨年时 直接累加
            param.add(acctBalanceLog.getDebitFor());
            // Here the year-to-date is the log's period amounts. Without recalculation every value
            // is a delta, and when the previous balance lies in another year the year restarts
            // with this period. Two periods fall in the same year when their ids give the same
            // integer quotient by GLUtil.YEAR_PERIOD_L.
            param.add(acctBalanceLog.getCreditFor());
            param.add(acctBalanceLog.getDebitLocal());
            param.add(acctBalanceLog.getCreditLocal());
            param.add(acctBalanceLog.getDebitQty());
            param.add(acctBalanceLog.getCreditQty());
        } else if (preBal == null) {
            // With no previous balance, a period other than the start period restarts the year
            // from the log. In the start period, the stored year-to-date is kept and only this
            // period's stored amount is swapped for the log's.
            if (periodId != startPeriodId) {
                // 重计算时，非启用期间直接取日志发生额
                param.add(acctBalanceLog.getDebitFor());
                param.add(acctBalanceLog.getCreditFor());
                param.add(acctBalanceLog.getDebitLocal());
                param.add(acctBalanceLog.getCreditLocal());
                param.add(acctBalanceLog.getDebitQty());
                param.add(acctBalanceLog.getCreditQty());
            } else {
                // 重计算时
                // fyeardebitfor=bal.fyeardebitfor + (log.fdebitfor-bal.fdebitfor)
                param.add(bal.getYearDebitFor().add(acctBalanceLog.getDebitFor()).subtract(bal.getDebitFor()));
                param.add(bal.getYearCreditFor().add(acctBalanceLog.getCreditFor()).subtract(
                    bal.getCreditFor()));
                param.add(bal.getYearDebitLocal().add(acctBalanceLog.getDebitLocal()).subtract(
                    bal.getDebitLocal()));
                param.add(bal.getYearCreditLocal().add(acctBalanceLog.getCreditLocal()).subtract(
                    bal.getCreditLocal()));
                param.add(bal.getYearDebitQty().add(acctBalanceLog.getDebitQty()).subtract(
                    bal.getDebitQty()));
                param.add(bal.getYearCreditQty().add(acctBalanceLog.getCreditQty()).subtract(
                    bal.getCreditQty()));
            }
        } else {
            // 重计算时
            param.add(preBal.getYearDebitFor().add(acctBalanceLog.getDebitFor()));
            // Same year as the previous balance: each year figure is the previous period's
            // year-to-date plus this period's log, e.g. 500 + 100 = 600.
            param.add(preBal.getYearCreditFor().add(acctBalanceLog.getCreditFor()));
            param.add(preBal.getYearDebitLocal().add(acctBalanceLog.getDebitLocal()));
            param.add(preBal.getYearCreditLocal().add(acctBalanceLog.getCreditLocal()));
            param.add(preBal.getYearDebitQty().add(acctBalanceLog.getDebitQty()));
            param.add(preBal.getYearCreditQty().add(acctBalanceLog.getCreditQty()));
        }

        // 期末余额
        if (reCal) {
            // Entries 0 to 2 hold the begin values only in recalculation mode. Example: begin
            // 1000, debit 200 and credit 50 give an end of 1150. Without recalculation the end
            // entry is only the net change, debit − credit.
            param.add(param.get(0).add(acctBalanceLog.getDebitFor()).subtract(
                acctBalanceLog.getCreditFor()));
            param.add(param.get(1).add(acctBalanceLog.getDebitLocal()).subtract(
                acctBalanceLog.getCreditLocal()));
            param.add(param.get(2).add(acctBalanceLog.getDebitQty()).subtract(
                acctBalanceLog.getCreditQty()));
        } else {
            param.add(acctBalanceLog.getDebitFor().subtract(acctBalanceLog.getCreditFor()));
            param.add(acctBalanceLog.getDebitLocal().subtract(acctBalanceLog.getCreditLocal()));
            param.add(acctBalanceLog.getDebitQty().subtract(acctBalanceLog.getCreditQty()));
        }

        // 以下为多币别值替换
        for (LocalCurrencyConfigVO localCur : localCurList) {
            // Stays zero and is not added without recalculation, so the end value below becomes
            // debit − credit.
            BigDecimal beginMulLocal = BigDecimal.ZERO;
            // fbeginbal*
            if (reCal) {
                // As for the base amounts: with no previous balance, the begin value comes from
                // the log.
                beginMulLocal = (preBal == null
                    ? acctBalanceLog.getMulLocalAmt(localCur.getBalanceLogField(MCT.BEGIN))
                    : preBal.getMulLocalAmt(localCur.getBalanceField(MCT.END)));
                param.add(beginMulLocal);
            }

            // fdebit*, fcredit*
            param.add(acctBalanceLog.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT)));
            param.add(acctBalanceLog.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT)));

            // fyeardebit*, fyearcredit*
            if (reCal && (preBal == null
                    || periodId / GLUtil.YEAR_PERIOD_L == preBal.getPeriodId() / GLUtil.YEAR_PERIOD_L)) {
                // Reached only in recalculation mode, when there is no previous balance or it is
                // in the same year. The condition is the negation of the base year-to-date test,
                // so each currency follows the same three cases as the base amounts.
                if (preBal == null) {
                    if (periodId != startPeriodId) {
                        param.add(acctBalanceLog.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT)));
                        param.add(acctBalanceLog.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT)));
                    } else {
                        param.add(
                            bal.getMulLocalAmt(localCur.getBalanceField(MCT.YEAR_DEBIT))
                                .add(
                                    acctBalanceLog.getMulLocalAmt(localCur
                                        .getBalanceLogField(MCT.DEBIT)))
                                .subtract(bal.getMulLocalAmt(localCur.getBalanceField(MCT.DEBIT))));
                        param.add(
                            bal.getMulLocalAmt(localCur.getBalanceField(MCT.YEAR_CREDIT))
                                .add(
                                    acctBalanceLog.getMulLocalAmt(localCur
                                        .getBalanceLogField(MCT.CREDIT)))
                                .subtract(bal.getMulLocalAmt(localCur.getBalanceField(MCT.CREDIT))));
                    }
                } else {
                    param.add(preBal.getMulLocalAmt(localCur.getBalanceField(MCT.YEAR_DEBIT))
                        .add(acctBalanceLog.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT))));
                    param.add(preBal.getMulLocalAmt(localCur.getBalanceField(MCT.YEAR_CREDIT))
                        .add(acctBalanceLog.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT))));
                }
            } else {
                param.add(acctBalanceLog.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT)));
                param.add(acctBalanceLog.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT)));
            }
            // fbalance*
            if (reCal) {
                // fbalance*+(debit - credit)
                param.add(beginMulLocal
                    .add(acctBalanceLog.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT)))
                    .subtract(acctBalanceLog.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT))));
            } else {
                param.add(acctBalanceLog
                    .getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT))
                    .subtract(
                        acctBalanceLog
                            .getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT))));

            }
        }

        return param;
    }

    // 判断余额加上日志后是否全部为零
    @Override
    protected boolean isBalZero(BalanceData bal, BalanceLog logData) {
        AcctBalanceLog acctBalanceLog = (AcctBalanceLog)logData;
        // Each base check adds the log to the stored figure: begin to begin, and period debit or
        // credit to the year-to-date debit or credit. compareTo ignores scale, so 0.00 counts as
        // zero.
        boolean isZero = bal.getBeginFor().add(acctBalanceLog.getBeginFor()).compareTo(BigDecimal.ZERO) == 0
            && bal.getBeginLocal().add(acctBalanceLog.getBeginLocal()).compareTo(BigDecimal.ZERO) == 0
            && bal.getBeginQty().add(acctBalanceLog.getBeginQty()).compareTo(BigDecimal.ZERO) == 0
            && bal.getYearCreditFor().add(logData.getCreditFor()).compareTo(BigDecimal.ZERO) == 0
            && bal.getYearCreditLocal().add(logData.getCreditLocal()).compareTo(BigDecimal.ZERO) == 0
            && bal.getYearCreditQty().add(logData.getCreditQty()).compareTo(BigDecimal.ZERO) == 0
            && bal.getYearDebitFor().add(logData.getDebitFor()).compareTo(BigDecimal.ZERO) == 0
            && bal.getYearDebitLocal().add(logData.getDebitLocal()).compareTo(BigDecimal.ZERO) == 0
            && bal.getYearDebitQty().add(logData.getDebitQty()).compareTo(BigDecimal.ZERO) == 0;
        if (isZero) {
            // Runs only after the base amounts pass. The first currency that is not zero returns
            // false, and with no local currencies the base check alone decides. The begin amount
            // of each currency is compared on the stored balance without the log.
            for (LocalCurrencyConfigVO localCur : localCurList) {
                boolean mulLocalZero = bal.getMulLocalAmt(localCur.getBalanceField(MCT.BEGIN))
                    .compareTo(BigDecimal.ZERO) == 0
                    && bal.getMulLocalAmt(localCur.getBalanceField(MCT.YEAR_DEBIT))
                    .add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.DEBIT)))
                    .compareTo(BigDecimal.ZERO) == 0
                    && bal.getMulLocalAmt(localCur.getBalanceField(MCT.YEAR_CREDIT))
                    .add(logData.getMulLocalAmt(localCur.getBalanceLogField(MCT.CREDIT)))
                    .compareTo(BigDecimal.ZERO) == 0;
                if (!mulLocalZero) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    /**
     * 按日志重算并更新累计余额表，完成后清空日志。
     *
     * @param orgId 核算主体
     * @param bookTypeId 账簿类型
     * @param periodId 重计算的会计期间
     * @param logList 重计算的余额数据
     * @param periodIdList 待重算的期间
     * @param startPeriodId 账簿启用期间
     */
    // 更新会计余额
    protected void updateBalance(final long orgId, final long bookTypeId, final long periodId,
        LogList<BalanceKey> logList, List<Long> periodIdList, long startPeriodId) {
        // 查询出需更新的月份的会计余额list<BalanceData>
        Map<BalanceKey, List<BalanceData>> sumBalData =
            getBalanceData(orgId, bookTypeId, logList, periodIdList, true, getSumupTab());

        // Collects the parameters built with recalculation on, from the stored balances of every
        // period in periodIdList.
        Params sumParams = new Params();
        // 重计算会计余额数据
        buildBalParams(orgId, bookTypeId, periodId, logList, true, startPeriodId,
            sumBalData, sumParams, false);

        // Maps record ids of the loaded cumulative balances to change logs, which storeSumBalData
        // receives together with the parameters.
        Map<String, DataChangeLog> dataId2Log =
            getBalChangeLogger().getDataId2Log(getSumupTab(), sumBalData);

        // The write runs in a new transaction named after the class, so it commits or rolls back
        // apart from any caller transaction. On failure it is marked for rollback and the
        // exception is rethrown, which skips the clear below and leaves logList filled.
        try (TXHandle h = TX.requiresNew(this.getClass().getName() + "update")) {
            try {
                // 更新累计余额表
                storeSumBalData(true, sumParams, dataId2Log);

            } catch (Exception e) {
                logger.error(e);
                h.markRollback();
                // 回滚后继续抛出异常
                throw e;
            }
        }
        // 清空已重算的数据
        logList.clear();
    }

    /**
     * 按核算主体、账簿类型和期间汇总余额表数据
     *
     * @param orgId 核算主体
     * @param booktypeId 账簿类型
     * @param periodId 会计期间
     * @return DataSet 汇总后的余额数据集
     */
    private DataSet queryDetailBalance(final long orgId, final long booktypeId, final long periodId) {
        // fassgrpid is selected as a constant 0, so rows that differ only in assist group merge
        // into one summed row per account, currency, unit and common-assist pair.
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select forgid,fbooktypeid,faccountid,0 fassgrpid,faccounttableid,fcurrencyid,fmeasureunitid,"
            + "fcomassist1id,fcomassist2id,");
        sqlBuilder.append(
            "sum(fbeginlocal) fbeginlocal,sum(fbeginfor) fbeginfor,sum(fbeginqty) fbeginqty,"
                + "sum(fdebitlocal) fdebitlocal,sum(fdebitfor) fdebitfor,");
        sqlBuilder.append("sum(fdebitqty) fdebitqty,sum(fcreditlocal) fcreditlocal,"
            + "sum(fcreditfor) fcreditfor,sum(fcreditqty) fcreditqty,");
        sqlBuilder.append("sum(fyeardebitlocal) fyeardebitlocal,sum(fyeardebitfor) fyeardebitfor,sum(fyeardebitqty) fyeardebitqty,"
                        + "sum(fyearcreditlocal) fyearcreditlocal,");
        sqlBuilder.append("sum(fyearcreditfor) fyearcreditfor,sum(fyearcreditqty) fyearcreditqty,");

        // Each currency adds six summed columns, each aliased to its own column name and followed
        // by a comma; the fixed end-column clause after the loop ends the select list.
        for (LocalCurrencyConfigVO configVO : localCurList) {
            sqlBuilder.append("sum(") // 本位币
                .append(configVO.getBalanceField(MCT.BEGIN).getDbId()).append(") ")
                .append(configVO.getBalanceField(MCT.BEGIN).getDbId()).append(",");
            sqlBuilder.append("sum(")
                .append(configVO.getBalanceField(MCT.DEBIT).getDbId()).append(") ")
                .append(configVO.getBalanceField(MCT.DEBIT).getDbId()).append(",");
            sqlBuilder.append("sum(")
                .append(configVO.getBalanceField(MCT.CREDIT).getDbId()).append(") ")
                .append(configVO.getBalanceField(MCT.CREDIT).getDbId()).append(",");
            sqlBuilder.append("sum(")
                .append(configVO.getBalanceField(MCT.YEAR_DEBIT).getDbId())
                .append(") ")
                .append(configVO.getBalanceField(MCT.YEAR_DEBIT).getDbId()).append(",");
            sqlBuilder.append("sum(")
                .append(configVO.getBalanceField(MCT.YEAR_CREDIT).getDbId())
                .append(") ")
                .append(configVO.getBalanceField(MCT.YEAR_CREDIT).getDbId()).append(",");
            sqlBuilder.append("sum(")
                .append(configVO.getBalanceField(MCT.END).getDbId()).append(") ")
                .append(configVO.getBalanceField(MCT.END).getDbId()).append(",");
        }

        sqlBuilder.append("sum(fendlocal) fendlocal,sum(fendfor) fendfor,sum(fendqty) fendqty,"
            + "sum(fcount) fcount from t_gl_balance ");
        // Filter values are bound to the ? placeholders through SqlBuilder rather than joined into
        // the SQL text.
        sqlBuilder.append(" where forgid=?", orgId);
        sqlBuilder.append(" and fbooktypeid=?", booktypeId);
        sqlBuilder.append(" and fperiodid=?", periodId);

        // 按余额维度汇总（不含辅助核算组合）
        sqlBuilder.append(
            " group by forgid,fbooktypeid,faccountid,faccounttableid,fcurrencyid,fmeasureunitid,fcomassist1id,fcomassist2id");

        // Rows arrive grouped by account, then currency, unit and the two common assists.
        return DB.queryDataSet(this.getClass().getName(), DBRoute.of("gl"), sqlBuilder).orderBy(
            new String[] {"faccountid", "fcurrencyid", "fmeasureunitid", "fcomassist1id", "fcomassist2id"});
    }

}
