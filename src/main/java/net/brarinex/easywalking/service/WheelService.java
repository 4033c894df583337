/*
 * Declares the wheel-template endpoints: updating and reading the user's template, the
 * classification list, the more-of-one-type list, the user's uploads and adding a template id, all
 * as form-encoded POSTs. Five of the six paths begin with a slash and resolve from the host root.
 */
package net.brarinex.easywalking.service;

import java.util.Map;

import net.brarinex.easywalking.been.DazzleHomePageBean;
import net.brarinex.easywalking.been.DazzleMyUploadBean;
import net.brarinex.easywalking.been.DazzleOneTypeMoreBean;
import net.brarinex.easywalking.been.DazzleRecommendBean;
import net.brarinex.easywalking.been.HttpBaseBean;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WheelService {
    /**
     * This is the only path here without a leading slash, so it keeps any path segment of the base
     * URL. With a base URL that has such a segment, it lands under a different prefix than its
     * siblings.
     */
    @POST("user/update/wheel/template")
    @FormUrlEncoded
    Call<HttpBaseBean> updateWheelTemplate(@FieldMap Map<String, String> params);

    @POST("/user/wheel/template")
    @FormUrlEncoded
    Call<DazzleHomePageBean> getWheelTemplate(@FieldMap Map<String, String> params);

    @POST("/user/wheel/classification/list")
    @FormUrlEncoded
    Call<DazzleRecommendBean> getWheelClassifications(@FieldMap Map<String, String> params);

    @POST("/user/wheel/more/list")
    @FormUrlEncoded
    Call<DazzleOneTypeMoreBean> getWheelMoreList(@FieldMap Map<String, String> params);

    @POST("/user/wheel/myupload/list")
    @FormUrlEncoded
    Call<DazzleMyUploadBean> getWheelMyUploads(@FieldMap Map<String, String> params);

    @POST("/user/add/templateId")
    @FormUrlEncoded
    Call<HttpBaseBean> addWheelTemplate(@FieldMap Map<String, String> params);
}
