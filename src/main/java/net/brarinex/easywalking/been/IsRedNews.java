/*
 * Response whose data is one boolean. It is false when absent, and setData lets code overwrite it.
 */
package net.brarinex.easywalking.been;

/**
 * 是否有未读消息
 */
public class IsRedNews extends HttpBaseBean {

    private boolean data;

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
