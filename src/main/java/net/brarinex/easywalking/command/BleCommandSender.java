/*
 * Sends command bytes to a BleService on one background thread. A process-wide singleton keeps the
 * service passed to setBleService, and sendCommand queues each command on a single-thread
 * executor, so commands go out one at a time in submission order. A failed send is tried once
 * more; when both attempts fail for an open-lock command, it disconnects the service and
 * broadcasts a timeout action.
 */
package net.brarinex.easywalking.command;

import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.brarinex.easywalking.service.BleService;
import net.brarinex.easywalking.util.BleCommandFrames;
import net.brarinex.easywalking.util.HexUtil;
import net.brarinex.easywalking.util.Logger;

public class BleCommandSender {

    private BleService bleService;
    /**
     * Runs tasks one after another, so all frames of one command are sent before the next command
     * starts.
     */
    private ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    private static BleCommandSender instance = new BleCommandSender();

    public static BleCommandSender getInstance() {
        return instance;
    }

    private BleCommandSender() {
    }

    public void setBleService(BleService bleService) {
        this.bleService = bleService;
    }

    /**
     * 下发指令，蓝牙在连接状态
     */
    public void sendCommand(byte[] data, boolean isOpenLock) {
        // The command is dropped without queuing when no service is set or its connection state is
        // 0; the check runs on the caller's thread, so the state can change before the task runs.
        if (bleService == null || bleService.getConnectionState() == 0) return;
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean r = BleCommandFrames.sendFrames(data, bleService, isOpenLock);
                Logger.log("发送的蓝牙命令是:" + HexUtil.bytesToHex(data) + "____________发送是否成功：" + r);
                if (!r) {
                    r = BleCommandFrames.sendFrames(data, bleService, isOpenLock);
                    if (!r) {
                        // Only open-lock commands escalate after the second failure; other
                        // commands are just logged.
                        if (isOpenLock) {
                            Logger.log("发送数据第二次失败");
                            bleService.disconnect();
                            bleService.sendBroadcast(new Intent("net.brarinex.adminapp.ACTION_INTERACTION_TIMEOUT"));
                        }
                    }
                }
            }
        });
    }
}
