/*
 * HttpBaseBean subclass whose only extra field is a package-private String data.
 */
package net.brarinex.easywalking.been;

public class UploadFileBen extends HttpBaseBean {

    String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
