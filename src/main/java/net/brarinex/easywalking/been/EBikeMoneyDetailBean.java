package net.brarinex.easywalking.been;

import java.util.List;

/**
 * There is no setter, and getData may return null.
 */
public class EBikeMoneyDetailBean extends HttpBaseBean {

    private List<MoneyDetailBean> data;


    public List<MoneyDetailBean> getData() {
        return data;
    }

    /**
     * MoneyDetailBean has no fields.
     */
    public class MoneyDetailBean {
    }
}
