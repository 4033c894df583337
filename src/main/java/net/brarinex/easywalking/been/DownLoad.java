/*
 * Describes one download job: where to fetch from, where to save, a notification id and a title.
 * Every field is written through setters with no checks.
 */
package net.brarinex.easywalking.been;

/**
 * 一次下载: 下载地址和保存路径
 */
public class DownLoad {

    private String downPath;
    private String savePath;
    /**
     * notifyId defaults to 0. Two jobs whose id was never set would therefore share the same
     * notification.
     */
    private int notifyId;
    private String title;

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
