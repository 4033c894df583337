/*
 * Updates smart-lock firmware over Bluetooth. checkVersion() sends a version query, and
 * parseVersion() decodes the lock's reply and asks the server whether an update exists. A positive
 * answer leads to dowload() and then fileToByte(), which loads the image into lockCode and sends
 * package 1. After that, parseUpdate() answers each lock reply by sending the package number the
 * reply carries. lockVersion and lockCode are the shared state: the server and download steps fill
 * them, and parseUpdate() does nothing until lockCode is set. Every Bluetooth write goes through
 * sigleSendMessage(), which queues it on bleExecute.
 */
package net.brarinex.easywalking;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import net.brarinex.easywalking.been.LockVersion;
import net.brarinex.easywalking.http.AsherHttpListener;
import net.brarinex.easywalking.http.AsherNetwork;
import net.brarinex.easywalking.service.BleService;
import net.brarinex.easywalking.utils.BtLockTalk;
import net.brarinex.easywalking.utils.ByteStringHexUtil;
import net.brarinex.easywalking.utils.ByteUtil;
import net.brarinex.easywalking.utils.LogUtils;

/**
 * 智能锁更新版本
 */
public class LockUpdateTask {

    private BleService mService;
    String TAG = LockUpdateTask.class.getSimpleName();
    private String imei, bikeCode;
    private Context context;
    private LockVersion lockVersion;
    // 本地存储地址
    private String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Whole firmware image. It stays null until fileToByte() reads the downloaded file, which
     * keeps parseUpdate() inert before then.
     */
    private byte[] lockCode;
    /**
     * Executor supplied by the constructor's caller; every Bluetooth write from this class runs on
     * it.
     */
    private ExecutorService bleExecute;

    public LockUpdateTask(Context context, String bikeCode, String imei, BleService mService, ExecutorService bleExecute) {
        this.context = context;
        this.imei = imei;
        this.bikeCode = bikeCode;
        this.mService = mService;
        this.bleExecute = bleExecute;
    }

    public void checkVersion() {
        // 检查锁版本，
        LogUtils.e(TAG, "检查版本");
        // This only sends the query; the lock's reply must go to parseVersion() for the update to
        // continue.
        sigleSendMessage(BtLockTalk.getLockVersion(imei), true);
    }

    /**
     * 解析版本
     *
     * @param code 蓝牙返回数据
     */
    public void parseVersion(byte[] code) {

        // Shorter replies are ignored, since bytes 4 to 10 are read below.
        if (code.length >= 11) {
            int softVersion, hardwareVersion, otherVersion, buleToothVersion;
            byte[] sfhardwareVersion = {0, 0, 0, code[4]};
            softVersion = (int) ByteUtil.bytesToInt2(sfhardwareVersion, 0);//软件版本 04
            sfhardwareVersion[3] = code[5];
            // Two version bytes are joined as first * 100 + second, so conversions giving 1 and 5
            // yield 105. The same array is reused for each byte by overwriting index 3.
            softVersion = softVersion * 100 + (int) ByteUtil.bytesToInt2(sfhardwareVersion, 0);//软件版本 05
            sfhardwareVersion[3] = code[6];
            hardwareVersion = (int) ByteUtil.bytesToInt2(sfhardwareVersion, 0);// 硬件版本 06
            sfhardwareVersion[3] = code[7];
            otherVersion = (int) ByteUtil.bytesToInt2(sfhardwareVersion, 0);
            sfhardwareVersion[3] = code[8];
            otherVersion = otherVersion * 100 + (int) ByteUtil.bytesToInt2(sfhardwareVersion, 0);

            // Index 2 is set as well, so this value is built from two bytes, code[9] and code[10].
            sfhardwareVersion[2] = code[9];
            sfhardwareVersion[3] = code[10];
            buleToothVersion = (int) ByteUtil.bytesToInt2(sfhardwareVersion, 0);// 蓝牙版本
            // Only the software and hardware versions are sent to the server.
            checkVersion(softVersion, hardwareVersion);
        }
    }

    /**
     * Reads the package number the lock asks for from bytes 4 and 5 and sends that slice of
     * lockCode; the total count below is only logged.
     */
    public void parseUpdate(byte[] code) {
        if (lockCode == null) {
            return;
        }
        if (code.length >= 6) {
            int pag = 0;
            byte[] bytePag = {0, 0, code[4], code[5]};
            pag = (int) ByteUtil.bytesToInt2(bytePag, 0);//包号
            LogUtils.e(TAG, pag + "");
            // A package number of 0 or an empty image sends nothing. Otherwise lockVersion is
            // already set, because lockCode only exists after a successful version check.
            if (lockCode.length > 0 && pag > 0) {
                sigleSendMessage((BtLockTalk.lockUpdatePackage(imei, lockCode, pag, lockVersion.getData().getSoftwareVersion(), lockVersion.getData().getHardwareVersion())), true);
            }
            int allcount = 0;
            // Counts 240-byte blocks, rounding up. For 500 bytes, 500 / 240 is 2 with remainder
            // 20, giving 3 blocks; 480 bytes gives exactly 2.
            if (lockCode.length % 240 > 0) {
                allcount = lockCode.length / 240 + 1;
            } else {
                allcount = lockCode.length / 240;
            }
            LogUtils.e(TAG, pag + "/" + allcount);
        }
    }

    /**
     * When there is no service or it is not connected, the command is dropped without a retry.
     * Otherwise it is logged in hex and the write is queued on bleExecute. cmd and encode are
     * final so the Runnable can capture them.
     */
    public void sigleSendMessage(final byte[] cmd, final boolean encode) {
        // 2 为已连接状态
        if (mService == null || mService.getConnectionState() != 2)
            return;
        Log.e(TAG, ByteStringHexUtil.bytesToHexString(cmd));
        bleExecute.execute(new Runnable() {
            @Override
            public void run() {
                // 往主设备写特征
                BtLockTalk.bleSendMessage(cmd, mService, encode, false);
            }
        });

    }

    private void checkVersion(int softVersion, int hardwareVersion) {
        // Sends the two decoded versions, with imei and bikeCode, as query parameters of a GET
        // request.
        String url = "http://api.rental.example/firmware/version/update?" + "hardwareVersion=" + hardwareVersion + "&softwareVersion=" + softVersion + "&imei=" + imei + "&bikeCode=" + bikeCode;
        LogUtils.e(TAG, url);
        AsherNetwork.getInstance(context).getHttp(url, new AsherHttpListener() {
            @Override
            public void onAsherHttpsucces(String request, int requestid) {
                // Replaces lockVersion. The download starts only when the reply has code 200 and
                // non-null data; an HTTP error is ignored, which leaves the update stopped.
                lockVersion = new Gson().fromJson(request, LockVersion.class);
                if (lockVersion != null && lockVersion.getCode() == 200) {
                    if (lockVersion.getData() != null) {
                        dowload();
                    }
                }
            }

            @Override
            public void onAsherHttperror(int requestid) {

            }
        });
    }

    private void dowload() {
        File file = new File(savePath + "/" + lockVersion.getData().getFileName());
        // The server's file name is appended to the external storage root. A name such as "../x"
        // that resolves outside savePath is refused before anything is deleted or written.
        if (!isInSaveDir(file)) {
            LogUtils.e(TAG, "文件路径无效" + file.getPath());
            return;
        }
        // An old copy is deleted first; if the deletion fails, the download is skipped entirely.
        if (file.exists() && !file.delete()) {
            LogUtils.e(TAG, "文件已经存在，无法删除" + file.getPath());
        } else {
            LogUtils.e(TAG, "开始下载");
            AsherNetwork.getInstance(context).dowloadFile(lockVersion.getData().getDownloadUrl(), savePath, lockVersion.getData().getFileName(), new AsherHttpListener() {
                @Override
                public void onAsherHttpsucces(String request, int requestid) {
                    LogUtils.e(TAG, "下载完成");
                    // The success string is used as the path of the saved file.
                    File file = new File(request);
                    fileToByte(file);
                }

                @Override
                public void onAsherHttperror(int requestid) {

                }
            });
        }
    }

    private boolean isInSaveDir(File file) {
        try {
            String base = new File(savePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            // Appending the separator makes "/a/bc/f" fail the check for base "/a/b", which a bare
            // prefix test would accept. If canonical resolution throws, the file is treated as
            // outside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 读取固件文件并发送第一包
     *
     * @param file 固件文件
     */
    private void fileToByte(File file) {
        LogUtils.e(TAG, "开始解析");
        if (file != null) {
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                byte[] buff = new byte[100];
                int rc = 0;
                // Reads 100 bytes at a time until read() returns 0 or -1, collecting the whole
                // file in memory.
                while ((rc = in.read(buff, 0, 100)) > 0) {
                    swapStream.write(buff, 0, rc);
                }
                // lockCode is set before package 1 is sent, so parseUpdate() can serve the lock's
                // later requests.
                lockCode = swapStream.toByteArray();
                if (lockCode != null) {
                    LogUtils.e(TAG, "开始发送");
                    sigleSendMessage((BtLockTalk.lockUpdatePackage(imei, lockCode, 1, lockVersion.getData().getSoftwareVersion(), lockVersion.getData().getHardwareVersion())), true);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the file even when reading throws.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
