/*
 * Reply to the trip share image upload, whose data field is one plain string.
 */
package net.brarinex.easywalking.been;

/**
 * 行程分享图上传结果, data 为分享参数
 */
public class ShareImg extends HttpBaseBean {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
