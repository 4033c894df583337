/*
 * A started service downloads an APK from Constant.upload_path to a fixed file on external storage
 * and then opens the system installer for it. onStartCommand removes any old file, shows an
 * indeterminate notification and hands a DownLoad record plus the handler to DownLoadHttp. The
 * DOWNLOAD_SUCCESS message then rewrites the same notification as finished, launches the install
 * intent, clears upload_path and stops the service. The builder and manager come from onCreate,
 * which runs before any start command.
 */
package net.brarinex.easywalking.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import java.io.File;

import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.R;
import net.brarinex.easywalking.been.DownLoad;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.DownLoadHttp;
import net.brarinex.easywalking.utils.Constant;

public class DownLoadVersion extends Service {
    public NotificationManager mNotificationManager;

    private NotificationCompat.Builder mBuilder;
    private DownLoad downLoad;
    /**
     * It is created while the service is constructed, with no Looper argument, so it runs on the
     * thread that built the service. Only DOWNLOAD_SUCCESS is acted on; any other code is ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == HandlerConstant.DOWNLOAD_SUCCESS){
                DownLoad downLoad = (DownLoad) msg.obj;
                if(downLoad != null){
                    mBuilder.setSmallIcon(R.mipmap.ebike_about);
                    mBuilder.setContentTitle(downLoad.getTitle());
                    mBuilder.setContentText("下载完成");
                    // A zero maximum with indeterminate false removes the progress bar from the
                    // notification.
                    mBuilder.setProgress(0, 0, false);
                    // Reusing the record's id (1) replaces the "开始下载" notification instead of
                    // adding a second one.
                    mNotificationManager.notify(downLoad.getNotifyId(), mBuilder.build());
                    
                    File file = new File(downLoad.getSavePath());
                    // The installer opens and stopSelf runs only if the file is really on disk;
                    // otherwise the service keeps running.
                    if(file.isFile()){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        startActivity(intent);
                        Constant.upload_path = null;
                        stopSelf();
                    }
                }
            }
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service; clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager)MyApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(MyApplication.instance);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/brarinex.apk";
        File file = new File(savePath);
        // An earlier APK at the same path is deleted first, so the isFile check after the download
        // cannot find a file left from an older run.
        if(file.isFile()){
            file.delete();
        }
        downLoad = new DownLoad();
        downLoad.setDownPath(Constant.upload_path);
        downLoad.setNotifyId(1);
        downLoad.setSavePath(savePath);
        //设置好保存文件的路径
        showNotification(mNotificationManager, mBuilder, downLoad.getNotifyId());
        DownLoadHttp.download(downLoad, handler);
        return super.onStartCommand(intent, flags, startId);
    }
    public void showNotification(NotificationManager mNotificationManager, NotificationCompat.Builder mBuilder, int notifyId) {
        // The mBuilder argument is not used here; a fresh builder makes the start notification,
        // and the shared mBuilder is used later for the finished one.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyApplication.instance);
        notificationBuilder.setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setSmallIcon(R.mipmap.ebike_about)
                .setAutoCancel(true);
        notificationBuilder.setContentTitle("开始下载");
        notificationBuilder.setProgress(0, 0, true);
        mNotificationManager.notify(notifyId, notificationBuilder.build());
    }
}
