/*
 * Makes three message calls over MessageService that share one flow: build a form map, enqueue the
 * Retrofit call, and pass the decoded body to sendResult on the caller's Handler. getNewsList lets
 * the caller choose the result code, while readNews and hasUnreadNews post under the fixed numbers
 * 20053 and 20054. Each path turns a transport failure, or an exception thrown while posting, into
 * REQUST_ERROR with a null payload.
 */
package net.brarinex.easywalking.api;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.IsRedNews;
import net.brarinex.easywalking.been.News;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.MessageService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsApi extends BaseApi {
    /**
     * 获取消息列表
     */
    public static void getNewsList(String page, final int type, Handler handler) {
        Map<String, String> params = new HashMap<>();
        // page is sent as the caller gives it; nothing here checks that it is numeric or positive.
        params.put("page", page);
        MessageService service = ApiClient.getRetrofit().create(MessageService.class);
        Call<News> call = service.getMessages(params);
        call.enqueue(new Callback<News>() {
            @Override
            public void onResponse(Call<News> call, Response<News> response) {
                try {
                    // type is the caller's own code passed straight through, so two list requests
                    // on one Handler can be told apart by using different codes.
                    sendResult(handler, type, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<News> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 把消息置为已读
     */
    public static void readNews(String id, Handler handler) {
        Map<String, String> params = new HashMap<>();
        // The message id is the only field sent, and the server's answer comes back as a plain
        // HttpBaseBean.
        params.put("id", id);
        MessageService service = ApiClient.getRetrofit().create(MessageService.class);
        Call<HttpBaseBean> call = service.markMessageRead(params);
        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    sendResult(handler, 20053, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 判断是否有消息未处理
     */
    public static void hasUnreadNews(Handler handler) {
        // No fields are sent; the unread check uses an empty map.
        Map<String, String> params = new HashMap<>();
        MessageService service = ApiClient.getRetrofit().create(MessageService.class);
        Call<IsRedNews> call = service.getUnreadMessage(params);
        call.enqueue(new Callback<IsRedNews>() {
            @Override
            public void onResponse(Call<IsRedNews> call, Response<IsRedNews> response) {
                try {
                    // Posted as 20054 with an IsRedNews body, which is null when the server
                    // answers with a non-2xx status.
                    sendResult(handler, 20054, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<IsRedNews> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }
}
