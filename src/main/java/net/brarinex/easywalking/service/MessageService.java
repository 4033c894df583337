/*
 * Declares form-encoded POST endpoints for listing user messages, marking messages read and
 * checking for unread ones.
 */
package net.brarinex.easywalking.service;

import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.IsRedNews;
import net.brarinex.easywalking.been.News;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MessageService {
    @POST("user/message")
    @FormUrlEncoded
    Call<News> getMessages(@FieldMap Map<String, String> params);

    /**
     * The trailing slash is kept in the resolved URL, so the request goes to user/message/read/
     * exactly as written.
     */
    @POST("user/message/read/")
    @FormUrlEncoded
    Call<HttpBaseBean> markMessageRead(@FieldMap Map<String, String> params);

    @POST("user/unread/message")
    @FormUrlEncoded
    Call<IsRedNews> getUnreadMessage(@FieldMap Map<String, String> params);
}
