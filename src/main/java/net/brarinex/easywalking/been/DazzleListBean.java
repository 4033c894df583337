/*
 * Groups a category's name, its id and its templates. It has only setters and no constructor
 * arguments, so code builds each group field by field. It does not extend HttpBaseBean.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 炫彩列表的一组: 类名, 类 id 和该类的模板
 */
public class DazzleListBean {

    private String type;
    private String typeID;
    /**
     * The list is stored by reference, so later changes made through it are seen by every holder.
     */
    private List<DazzleBean> dazzleBeans;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeID() {
        return typeID;
    }

    public void setTypeID(String typeID) {
        this.typeID = typeID;
    }

    public List<DazzleBean> getDazzleBeans() {
        return dazzleBeans;
    }

    public void setDazzleBeans(List<DazzleBean> dazzleBeans) {
        this.dazzleBeans = dazzleBeans;
    }
}
