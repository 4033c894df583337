package net.brarinex.easywalking.net;

import android.os.Handler;
import android.os.Message;

/**
 * api/* 的基类: 把请求结果以 Message 发给调用者的 Handler
 */
public class BaseApi {

    /**
     * 发送结果, obj 为 null 时同样以 what 发出, 由接收方检查
     */
    public static void sendResult(Handler handler, int what, Object obj) {
        if (handler == null) {
            return;
        }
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
}
