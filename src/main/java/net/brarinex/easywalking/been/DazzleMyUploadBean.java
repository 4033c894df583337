/*
 * Wraps the list of the user's uploaded images, each with a review status. The list stays null
 * when absent.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 我上传的炫彩图片 (/user/wheel/myupload/list)
 */
public class DazzleMyUploadBean extends HttpBaseBean {

    private List<AuditDazzleBean> data;

    public List<AuditDazzleBean> getData() {
        return data;
    }
}
