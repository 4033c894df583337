/*
 * Holds one uploaded image's address and its review status, using the codes listed below.
 */
package net.brarinex.easywalking.been;

/**
 * 上传的炫彩图片: auditStatus 0 审核中, 1 未通过, 2 已通过
 */
public class AuditDazzleBean {

    private String imgUrl;
    private int auditStatus;

    public String getImgUrl() {
        return imgUrl;
    }

    public int getAuditStatus() {
        return auditStatus;
    }
}
