/*
 * Wraps one category's extra templates as a plain list, which is null when absent.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 某一类炫彩的更多模板 (/user/wheel/more/list)
 */
public class DazzleOneTypeMoreBean extends HttpBaseBean {

    private List<DazzleBean> data;

    public List<DazzleBean> getData() {
        return data;
    }
}
