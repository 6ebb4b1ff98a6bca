package kd.fi.bd.business.vo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.fi.bd.consts.MCT;

/**
 * Extra local currency n (2 or 3) of a book: its balance columns are fbeginlocaln ... fendlocaln.
 */
public class LocalCurrencyConfigVO {

    private final int index;

    public LocalCurrencyConfigVO(int index) {
        this.index = index;
    }

    public MetaField getBalanceField(MCT mct) {
        return new MetaField("f" + mct.name().toLowerCase().replace("_", "") + "local" + index);
    }

    /** A log field has the db id of the balance field of the same MCT. */
    public MetaField getBalanceLogField(MCT mct) {
        return getBalanceField(mct);
    }

    public Collection<MetaField> getBalanceLogFields(MCT[] mcts) {
        List<MetaField> fields = new ArrayList<>();
        for (MCT mct : mcts) {
            fields.add(getBalanceLogField(mct));
        }
        return fields;
    }
}
