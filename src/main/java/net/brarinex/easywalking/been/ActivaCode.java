/*
 * Response wrapper that extends HttpBaseBean with an ActivaCodeBean payload holding only a
 * userTemplateId string. The payload is Serializable, so it can be stored in an Android Intent or
 * Bundle.
 */
package net.brarinex.easywalking.been;

import java.io.Serializable;

public class ActivaCode extends HttpBaseBean{

    private ActivaCodeBean data;

    public ActivaCodeBean getData() {
        return data;
    }

    public void setData(ActivaCodeBean data) {
        this.data = data;
    }



    public static class ActivaCodeBean implements Serializable {

        private String userTemplateId;

        public String getUserTemplateId() {
            return userTemplateId;
        }

        public void setUserTemplateId(String userTemplateId) {
            this.userTemplateId = userTemplateId;
        }

    }
}
