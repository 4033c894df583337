/*
 * Response to a lock firmware check. data holds the download address, a file name, and hardware
 * and software versions. Both levels have setters, so the response can be built or changed in
 * code.
 */
package net.brarinex.easywalking.been;

/**
 * 锁固件版本检查的回复: 有新固件时给出下载地址
 */
public class LockVersion extends HttpBaseBean {

    /**
     * This stays null when there is no firmware data, so check it before reading the URL.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * These stay null unless sent. Check both before starting a download.
         */
        private String downloadUrl;
        private String fileName;
        /**
         * Both versions are ints that default to 0 when absent. A 0 would compare as lower than
         * any positive version.
         */
        private int hardwareVersion;
        private int softwareVersion;

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public int getHardwareVersion() {
            return hardwareVersion;
        }

        public void setHardwareVersion(int hardwareVersion) {
            this.hardwareVersion = hardwareVersion;
        }

        public int getSoftwareVersion() {
            return softwareVersion;
        }

        public void setSoftwareVersion(int softwareVersion) {
            this.softwareVersion = softwareVersion;
        }
    }
}
