/*
 * Declares the activity and task-centre endpoints: the activity list, the task centre, a task's
 * details, claiming a task award and the badge popup. All five are form-encoded POSTs whose field
 * names come wholly from the caller's map.
 */
package net.brarinex.easywalking.service;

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

public interface TaskService {

    @POST("activity/get")
    @FormUrlEncoded
    Call<Campaign> getActivities(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST("user/task/centre")
    Call<Task> getTaskCentre(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/task/details")
    Call<TaskDetails> getTaskDetails(@FieldMap Map<String, String> params);

    /**
     * claimTaskAward returns only the base bean and so carries no task data. Refreshed task state
     * has to come from getTaskCentre or getTaskDetails.
     */
    @FormUrlEncoded
    @POST("user/task/award")
    Call<HttpBaseBean> claimTaskAward(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/task/badge/popup")
    Call<TaskPop> getTaskBadgePopup(@FieldMap Map<String, String> params);
}
