/*
 * Wraps the campaign and task endpoints of the CampaignApi Retrofit service. Each method builds a
 * string parameter map, enqueues the call and reports through the given Handler. A reply is posted
 * with its body as the message object, and any failed call posts REQUST_ERROR with a null object.
 * getCampaign and getTaskList take the success code from the caller, so one fetch can serve both
 * first-page and load-more replies; the other methods use one fixed code each.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.Campaign;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Task;
import net.brarinex.easywalking.been.TaskDetails;
import net.brarinex.easywalking.been.TaskPop;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.api.CampaignApi;
import net.brarinex.easywalking.http.base.BaseRequst;
import net.brarinex.easywalking.net.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 活动
 *
 */

public class CampaignHttp extends BaseRequst {

	/**
	 * The body is posted even for a non-2xx reply, where Retrofit gives null, so the handler
	 * receives code with a null object and must check for it.
	 */
	public static void getCampaign(String page, final int code, final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page);
		ApiClient.getRetrofit().create(CampaignApi.class).getCampaign(map).enqueue(new Callback<Campaign>() {
			@Override
			public void onResponse(Call<Campaign> call, Response<Campaign> response) {
				sendMessage(handler, code, response.body());
			}

			@Override
			public void onFailure(Call<Campaign> call, Throwable t) {
				sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
			}
		});
	}

	/**
	 * Same flow as getCampaign but for the task list. page goes as a string under the key page,
	 * and the caller-chosen code lets the receiver tell a fresh page-1 load from a following page.
	 */
	public static void getTaskList(String page, final int code, final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page);
		ApiClient.getRetrofit().create(CampaignApi.class).getTaskList(map).enqueue(new Callback<Task>() {
			@Override
			public void onResponse(Call<Task> call, Response<Task> response) {
				sendMessage(handler, code, response.body());
			}

			@Override
			public void onFailure(Call<Task> call, Throwable t) {
				sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
			}
		});
	}

	/**
	 * Fetches one task's details by taskId and posts them as GET_TASKDETAILS_SUCCESS, with a null
	 * body on a non-2xx reply.
	 */
	public static void getTaskDetails(String taskId, final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("taskId", taskId);
		ApiClient.getRetrofit().create(CampaignApi.class).getTaskDetails(map).enqueue(new Callback<TaskDetails>() {
			@Override
			public void onResponse(Call<TaskDetails> call, Response<TaskDetails> response) {
				sendMessage(handler, HandlerConstant.GET_TASKDETAILS_SUCCESS, response.body());
			}

			@Override
			public void onFailure(Call<TaskDetails> call, Throwable t) {
				sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
			}
		});
	}

	/**
	 * Sends the three values under the keys level, taskId and taskRelustId, and posts the base
	 * reply as GET_REWARD_SUCCESS.
	 */
	public static void getReward(String level, String taskId, String taskRelustId,final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("level", level);
		map.put("taskId", taskId);
		map.put("taskRelustId", taskRelustId);
		ApiClient.getRetrofit().create(CampaignApi.class).getReward(map).enqueue(new Callback<HttpBaseBean>() {
			@Override
			public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
				sendMessage(handler, HandlerConstant.GET_REWARD_SUCCESS, response.body());
			}

			@Override
			public void onFailure(Call<HttpBaseBean> call, Throwable t) {
				sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
			}
		});
	}

	/**
	 * Like getReward without the result id; the TaskPop reply is posted as GET_TASKPOP_SUCCESS.
	 */
	public static void getTaskPop(String level, String taskId,final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("level", level);
		map.put("taskId", taskId);
		ApiClient.getRetrofit().create(CampaignApi.class).getTaskPop(map).enqueue(new Callback<TaskPop>() {
			@Override
			public void onResponse(Call<TaskPop> call, Response<TaskPop> response) {
				sendMessage(handler, HandlerConstant.GET_TASKPOP_SUCCESS, response.body());
			}

			@Override
			public void onFailure(Call<TaskPop> call, Throwable t) {
				sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
			}
		});
	}
}
