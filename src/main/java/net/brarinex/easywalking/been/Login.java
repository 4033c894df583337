/*
 * Login response whose data reuses UserInfoBean's DataBean type, so user fields are read the same
 * way as in a user info response.
 */
package net.brarinex.easywalking.been;

/**
 * 验证码登录的返回, data 为用户信息和令牌
 */
public class Login extends HttpBaseBean {

    private UserInfoBean.DataBean data;

    public UserInfoBean.DataBean getData() {
        return data;
    }

    public void setData(UserInfoBean.DataBean data) {
        this.data = data;
    }
}
