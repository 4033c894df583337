/*
 * Static helpers post results to an Android Handler as Message objects and open the login screen;
 * a null or unparseable payload always becomes the single REQUST_ERROR code, so receivers handle
 * every failure in one branch.
 */
package net.brarinex.easywalking.http.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import net.brarinex.easywalking.activity.user.LoginActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.constant.HandlerConstant;

public class BaseRequst {
    /**
     * 发送带数据的消息，数据为空时发送10000
     */
    public static void sendMessage(Handler handler, int wat, Object obj) {
        Message message = Message.obtain();
        // A null payload replaces the caller's wat, so the receiver never gets wat together with a
        // null obj.
        if (obj == null) {
            message.what = HandlerConstant.REQUST_ERROR;
            handler.sendMessage(message);
        } else {
            message.what = wat;
            message.obj = obj;
            handler.sendMessage(message);
        }
    }

    /**
     * 把 json 解析为 type 后发送，解析不了或为空时发送10000
     */
    public static <T> void sendParsed(Handler handler, int wat, String json, Class<T> type) {
        T obj = null;
        try {
            // Only JsonParseException is caught; in that case obj stays null and sendMessage turns
            // it into the error code.
            obj = new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        sendMessage(handler, wat, obj);
    }

    /**
     * 发送不带数据的消息
     */
    public static void sendMessage(Handler handler, int wat) {
        Message message = Message.obtain();
        message.what = wat;
        handler.sendMessage(message);
    }
    public static void startLogin() {
        Intent intent=new Intent(MyApplication.instance, LoginActivity.class);
        // The context is the application object, not an Activity, and Android requires NEW_TASK to
        // start an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.instance.startActivity(intent);
    }
}
