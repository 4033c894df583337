/*
 * Checks the server for a newer app version and offers the download. checkUpdate stores the
 * context and asks GeneralApi for the version, with the reply going to this handler. The handler
 * ignores other whats, failed or empty replies, and codes not above the installed one. Otherwise
 * it puts the download url into Constant.upload_path and shows a MessageDialog whose confirm
 * button starts the DownLoadVersion service. The path is therefore set before the service can be
 * started from the dialog.
 */
package net.brarinex.easywalking.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.GeneralApi;
import net.brarinex.easywalking.been.Version;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.service.DownLoadVersion;
import net.brarinex.easywalking.utils.Constant;
import net.brarinex.easywalking.view.MessageDialog;

/**
 * 检查版本更新: 服务器上的版本比当前新时提示下载
 */
public class AppUpdater {

    private Context context;
    public MessageDialog dialog;

    public void checkUpdate(Context context) {
        this.context = context;
        GeneralApi.getVersion(handler);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds AppUpdater, so that
     * thread must have one, normally the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != HandlerConstant.GET_VERSION_SUCCESS) {
                return;
            }
            Version version = (Version) msg.obj;
            if (version == null || !version.isSussess() || version.getData() == null
                    || version.getData().getVersionCode() <= AppUtils.getVersionCode(context)) {
                return;
            }
            Constant.upload_path = version.getData().getDownload_url();
            String log = version.getData().getChange_log();
            // 强制更新时不能取消
            dialog = new MessageDialog(context, TextUtils.isEmpty(log) ? context.getString(R.string.new_version_found) : log,
                    context.getString(R.string.update_now),
                    version.getData().isEnforce() ? null : context.getString(R.string.cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            context.startService(new Intent(context, DownLoadVersion.class));
                        }
                    }, null);
            // Cancelable is also turned off for forced updates, so the Back key cannot close the
            // dialog either.
            dialog.setCancelable(!version.getData().isEnforce());
            dialog.show();
        }
    };
}
