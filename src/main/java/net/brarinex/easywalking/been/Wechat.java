package net.brarinex.easywalking.been;

/**
 * 微信支付配置: whether WeChat pay is offered, with its app id and partner id.
 */
public class Wechat extends HttpBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean flag;
        private String appId;
        private String partner;

        public boolean isFlag() {
            return flag;
        }

        public String getAppId() {
            return appId;
        }

        public String getPartner() {
            return partner;
        }
    }
}
