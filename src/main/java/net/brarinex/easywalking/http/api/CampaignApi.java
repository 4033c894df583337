/*
 * Declares five Retrofit form POST calls. Each one sends its string map as URL-encoded form fields
 * to a fixed absolute URL, which overrides any base URL, and returns a Call that does nothing
 * until it is executed or enqueued. Four replies are converted to their own bean types and one to
 * the shared HttpBaseBean.
 */
package net.brarinex.easywalking.http.api;

import java.util.Map;

import net.brarinex.easywalking.been.Campaign;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Task;
import net.brarinex.easywalking.been.TaskDetails;
import net.brarinex.easywalking.been.TaskPop;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CampaignApi {

    @FormUrlEncoded
    @POST("http://api.bikeride.example/activity/get")
    Call<Campaign> getCampaign(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/task/details")
    Call<TaskDetails> getTaskDetails(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/task/centre")
    Call<Task> getTaskList(@FieldMap Map<String, String> params);


    /**
     * The award reply is converted to the shared HttpBaseBean rather than a dedicated bean type,
     * so only that type's fields are available to callers.
     */
    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/task/award")
    Call<HttpBaseBean> getReward(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/task/badge/popup")
    Call<TaskPop> getTaskPop(@FieldMap Map<String, String> params);

}
