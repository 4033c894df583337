/*
 * Reply describing the newest app version on the server. AppUpdater compares versionCode with the
 * installed code, stores download_url for the download service, shows change_log in its dialog and
 * uses enforce to make that dialog impossible to cancel.
 */
package net.brarinex.easywalking.been;

/**
 * 版本更新信息
 */
public class Version extends HttpBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int versionCode;
        private String versionName;
        private String change_log;
        private String download_url;
        private boolean enforce;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getChange_log() {
            return change_log;
        }

        public String getDownload_url() {
            return download_url;
        }

        public boolean isEnforce() {
            return enforce;
        }
    }
}
