package net.brarinex.easywalking.api;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.TaskService;
import net.brarinex.easywalking.been.Campaign;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Task;
import net.brarinex.easywalking.been.TaskDetails;
import net.brarinex.easywalking.been.TaskPop;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Task and activity requests. Each method reports a transport error, or an exception while handing
 * off the result, as 10000 with a null object.
 */
public class CampaignApi extends BaseApi {

    /**
     * 活动
     * @param page
     * @param handler
     */
    public static void fetchCampaign(String page, final int code, final Handler handler) {
        // The caller chooses the success code, so one handler can tell this reply from others;
        // failures still arrive as 10000 whatever code is passed.
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        Retrofit retrofit = ApiClient.getRetrofit();
        TaskService taskService = retrofit.create(TaskService.class);
        Call<Campaign> call = taskService.getActivities(map);
        call.enqueue(new Callback<Campaign>() {
            @Override
            public void onResponse(Call<Campaign> call, Response<Campaign> response) {
                try {
                    // Retrofit's body() is null for a non-2xx reply, so code can be delivered with
                    // a null Campaign.
                    sendMessage(handler, code, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<Campaign> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

        });
    }


    /**
     * 任务
     * @param page
     * @param handler
     */
    public static void fetchTask(String page, final int code, final Handler handler) {
        // Same shape as fetchCampaign: caller-chosen success code, 10000 on failure, and a null
        // Task possible on a non-2xx reply.
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        Retrofit retrofit = ApiClient.getRetrofit();
        TaskService taskService = retrofit.create(TaskService.class);
        Call<Task> call = taskService.getTaskCentre(map);
        call.enqueue(new Callback<Task>() {
            @Override
            public void onResponse(Call<Task> call, Response<Task> response) {
                try {
                    sendMessage(handler, code, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<Task> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

        });
    }


    /**
     * 任务具体内容
     * @param taskId
     * @param handler
     */
    public static void fetchTaskDetails(String taskId, Handler handler) {
        // Success code is fixed at 20039; the TaskDetails is null on a non-2xx reply.
        Map<String, String> map = new HashMap<>();
        map.put("taskId", taskId);
        Retrofit retrofit = ApiClient.getRetrofit();
        TaskService taskService = retrofit.create(TaskService.class);
        Call<TaskDetails> call = taskService.getTaskDetails(map);
        call.enqueue(new Callback<TaskDetails>() {
            @Override
            public void onResponse(Call<TaskDetails> call, Response<TaskDetails> response) {
                try {
                    sendMessage(handler, HandlerConstant.GET_TASKDETAILS_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<TaskDetails> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

        });
    }


    /**
     * 领取任务奖励
     * @param level
     * @param taskId
     * @param taskResultId
     * @param handler
     */
    public static void submitTaskResult(String level, String taskId, String taskResultId, Handler handler) {
        // The three values go out as string entries of one map; success is 20040 with only the
        // base reply bean.
        Map<String, String> map = new HashMap<>();
        map.put("level", level);
        map.put("taskId", taskId);
        map.put("taskRelustId", taskResultId);
        Retrofit retrofit = ApiClient.getRetrofit();
        TaskService taskService = retrofit.create(TaskService.class);
        Call<HttpBaseBean> call = taskService.claimTaskAward(map);
        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    sendMessage(handler, HandlerConstant.GET_REWARD_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

        });
    }


    /**
     * 任务弹窗
     * @param level
     * @param taskId
     * @param handler
     */
    public static void fetchTaskPop(String level, String taskId, Handler handler) {
        // level and taskId are sent under the same keys as in submitTaskResult; success comes back
        // as 20041.
        Map<String, String> map = new HashMap<>();
        map.put("level", level);
        map.put("taskId", taskId);
        Retrofit retrofit = ApiClient.getRetrofit();
        TaskService taskService = retrofit.create(TaskService.class);
        Call<TaskPop> call = taskService.getTaskBadgePopup(map);
        call.enqueue(new Callback<TaskPop>() {
            @Override
            public void onResponse(Call<TaskPop> call, Response<TaskPop> response) {
                try {
                    // A non-2xx reply makes body() null, so 20041 can carry a null TaskPop.
                    sendMessage(handler, HandlerConstant.GET_TASKPOP_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<TaskPop> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

        });
    }


}
