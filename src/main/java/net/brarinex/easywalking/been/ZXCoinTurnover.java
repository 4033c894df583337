/*
 * Holds a ZXCoinTurnoverList under data in an HttpBaseBean subclass; that list object adds a coin
 * count and a list of YMTaskBean entries.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * desc: 临迹币流水
 */
public class ZXCoinTurnover extends HttpBaseBean {
    private ZXCoinTurnoverList data;

    public ZXCoinTurnoverList getData() {
        return data;
    }

    public void setData(ZXCoinTurnoverList data) {
        this.data = data;
    }

    /**
     * Declared as an inner, non-static class, so each instance needs an enclosing ZXCoinTurnover
     * and cannot be built with a plain new from outside it.
     */
    public class ZXCoinTurnoverList {
        private int coinNum = 0;
        private List<YMTaskBean> list;

        public int getCoinNum() {
            return coinNum;
        }

        public void setCoinNum(int coinNum) {
            this.coinNum = coinNum;
        }

        public List<YMTaskBean> getList() {
            return list;
        }

        public void setList(List<YMTaskBean> list) {
            this.list = list;
        }
    }
}
