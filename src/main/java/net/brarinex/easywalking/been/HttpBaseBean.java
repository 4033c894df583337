/*
 * Base response shape that the other beans extend, holding an int code, a message and the raw data
 * text.
 */
package net.brarinex.easywalking.been;

/**
 * 接口返回的基本结构: code, msg 和 data 原文
 */
public class HttpBaseBean {

    private int code;
    private String msg;
    /**
     * Holds the raw text alongside any parsed data.
     */
    private String content;

    /**
     * Success means the code is exactly 200. Any other code counts as failure, including 0 when
     * the code is missing.
     */
    public boolean isSussess() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
