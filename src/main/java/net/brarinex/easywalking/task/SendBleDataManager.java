/*
 * A process-wide singleton queues outgoing lock frames on one background thread, so frames go out
 * one at a time in the order they were submitted. init must supply the BleService first; until
 * then, or while its connection state is 0, sendData and sendMultiData drop the frame without any
 * signal. sendData tries a second time after a failure and, when timeOut is true, reports a second
 * failure by resetting the service's interaction timer and broadcasting a timeout action.
 * sendMultiData makes a single attempt.
 */
package net.brarinex.easywalking.task;

import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.brarinex.easywalking.service.BleService;
import net.brarinex.easywalking.util.BleCommandFrames;
import net.brarinex.easywalking.util.HexUtil;
import net.brarinex.easywalking.util.Logger;

/**
 * 发送数据管理器
 */

public class SendBleDataManager {
    private static SendBleDataManager sendBleData=new SendBleDataManager();
    private BleService mService;
    private ExecutorService fixedThreadPool_ble = Executors.newSingleThreadExecutor();
    private SendBleDataManager(){
    }
    public static SendBleDataManager getInstance(){
        return sendBleData;
    }
    public void init(BleService mService){
        this.mService=mService;
    }
    public  void sendData(final byte[] data,final boolean enable,final boolean timeOut){
        // The connection is checked on the caller's thread at queue time, and it can change before
        // the task runs.
        if(mService!=null&&mService.getConnectionState()!= 0){
            fixedThreadPool_ble.execute(new Runnable() {
                @Override
                public void run() {
                    // enable is passed through to sendFrames unchanged on both attempts.
                    boolean b= BleCommandFrames.sendFrames(data,mService,enable);
                    HexUtil.bytesToHex(data);
                    Logger.log(HexUtil.bytesToHex(data));
                    if(b==false){
                        boolean c= BleCommandFrames.sendFrames(data,mService,enable);
                        if(c==false&timeOut==true){
                            Logger.log("发送数据第二次失败");
                            mService.resetInteractionTimer();
                            Intent timeOutIntent=new Intent("net.brarinex.adminapp.ACTION_INTERACTION_TIMEOUT");
                            mService.sendBroadcast(timeOutIntent);
                        }
                    }
                }
            });
        }
    }
    public  void sendMultiData(final byte[] data,final boolean enable,final boolean timeOut){
        if(mService!=null&&mService.getConnectionState()!= 0){
            fixedThreadPool_ble.execute(new Runnable() {
                @Override
                public void run() {
                    BleCommandFrames.sendFrames(data,mService,enable);
                }
            });
        }
    }
}
