/*
 * Delivers Retrofit results to a caller's Handler as Messages. enqueue starts the call
 * asynchronously. Any reply, whatever its HTTP status, goes out through sendResult with the
 * caller's what and the parsed body. A failure goes out through sendError with the error code and
 * a null obj. sendMessage and sendError are thin forms of sendResult.
 */
package net.brarinex.easywalking.net;

import android.os.Handler;
import android.os.Message;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import net.brarinex.easywalking.constant.HandlerConstant;

/**
 * api/* 的基类: 把请求结果以 Message 发给调用者的 Handler
 */
public class BaseApi {

    /**
     * 发送结果, obj 为 null 时同样以 what 发出, 由接收方检查
     */
    public static void sendResult(Handler handler, int what, Object obj) {
        if (handler == null) {
            // With no Handler the result is silently dropped.
            return;
        }
        // Message.obtain takes a pooled Message instead of allocating a new one.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public static void sendMessage(Handler handler, int what, Object obj) {
        sendResult(handler, what, obj);
    }

    public static void sendError(Handler handler, int what) {
        sendResult(handler, what, null);
    }

    /**
     * 发出请求: 回复 (body 可为 null) 以 what 发出, 传输失败以 10000 发出
     */
    public static <T> void enqueue(Call<T> call, final int what, final Handler handler) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Retrofit gives a null body for a non-2xx status, so the receiver then gets the
                // caller's what with obj null.
                sendResult(handler, what, response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                sendError(handler, HandlerConstant.REQUST_ERROR);
            }
        });
    }
}
