/*
 * Drives a firmware update of a Bluetooth lock. checkVersion() asks the lock for its version, and
 * the reply passed to parseVersion yields software and hardware versions that go to the update
 * server with imei and bikeCode. If the server answers code 200 with data, the firmware file is
 * downloaded to external storage, read whole into lockCode, and its first package is sent to the
 * lock. Each later reply passed to parseUpdate names the package number to send next. lockVersion,
 * lockCode and isUpdata are shared by these asynchronous steps, so parseUpdate does nothing until
 * the download has been read.
 */
package net.brarinex.easywalking.task;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.LockVersion;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.utils.BtLockTalk;
import net.brarinex.easywalking.util.HexUtil;
import net.brarinex.easywalking.util.BytesUtil;
import net.brarinex.easywalking.util.Logger;
import net.brarinex.easywalking.util.ParamSigner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 锁升级服务
 */

public class LockUpdateTask {
    private LockVersion lockVersion;
    private byte[] lockCode;
    private String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Set once the first package has been sent; from then on checkVersion() sends no more version
     * queries for this instance.
     */
    private boolean isUpdata=false;
    private String imei;
    private String bikeCode;
    private Context context;
    public LockUpdateTask(Context applicationContext, String bikeCode,String imei) {
        this.context=applicationContext;
        this.imei=imei;
        this.bikeCode=bikeCode;
    }
    public void checkVersion(){
        if(!isUpdata){
            Logger.log("检查版本");
            sigleSendMessage(BtLockTalk.getLockVersion(imei),true);
        }
    }
    public void parseVersion(byte[] datas){
        byte[] data = ParseBleDataTask.parseData(datas);
        // Bytes 4 to 10 of the decoded reply are read, so shorter replies are ignored.
        if (data.length >= 11) {
            // Each one-byte field is placed after three zero bytes and read through
            // BytesUtil.readInt; the same buffer is reused, and only its last byte changes.
            byte[] bytes = new byte[]{0x00, 0x00, 0x00, data[4]};
            int sv1 = BytesUtil.readInt(bytes, 0);
            bytes[3] = data[5];
            int sv2 = BytesUtil.readInt(bytes, 0);
            bytes[3] = data[6];
            int hardwareVersion = BytesUtil.readInt(bytes, 0);
            bytes[3] = data[7];
            int ov1 = BytesUtil.readInt(bytes, 0);
            bytes[3] = data[8];
            int ov2 = BytesUtil.readInt(bytes, 0);
            // Two bytes combine as major*1000+minor; for example, sv1 2 and sv2 15 give 2015.
            int softwareVersion = (sv1*1000)+sv2;
            int otherVersion = (ov1*1000)+ov2;
            // btVersion takes two bytes, 9 and 10, as the last two buffer bytes, with bytes 0 and
            // 1 still zero.
            bytes[2] = data[9];
            bytes[3] = data[10];
            int btVersion = BytesUtil.readInt(bytes, 0);
            checkVersion(softwareVersion,hardwareVersion);
        }
    }
    public void parseUpdate(byte[] datas){
        byte[] data = ParseBleDataTask.parseData(datas);
        // lockCode stays null until fileToByte has read the firmware, so package requests that
        // arrive before that are dropped.
        if (lockCode!=null&&data.length >= 6) {
            // Bytes 4 and 5 hold the package number the lock asks for, widened with two leading
            // zero bytes.
            byte[] v = new byte[]{0x00,0x00,data[4],data[5]};
            int number=BytesUtil.readInt(v,0);
            // Number 0 sends nothing; any positive number goes to lockUpdatePackage along with the
            // server's versions.
            if(lockCode.length>0&&number>0){
                sigleSendMultiMessage(BtLockTalk.lockUpdatePackage(imei,lockCode,number,lockVersion.getData().getSoftwareVersion(),lockVersion.getData().getHardwareVersion()),true);
            }
            int allcount;
            // This is the ceiling of length/240, the package count when each package carries 240
            // bytes. For example, 1000 bytes give 4 full packages plus a 40-byte rest, so 5. The
            // value is only logged.
            if(lockCode.length%240>0){
                allcount=(lockCode.length/240)+1;
            }else{
                allcount=(lockCode.length/240);
            }
            Logger.log(number+"/"+allcount);
        }
    }
    public void sigleSendMessage(final byte[] remoteClose, boolean isLock) {
        Logger.log("发命令--->" + HexUtil.bytesToHex(remoteClose));
        // Every call from this class passes timeOut false, so a failed send never triggers the
        // interaction-timeout broadcast.
        SendBleDataManager.getInstance().sendData(remoteClose,isLock,false);
    }
    public void sigleSendMultiMessage(byte[] remoteClose, boolean isLock) {
        Logger.log("发送的升级命令--->" + HexUtil.bytesToHex(remoteClose));
        SendBleDataManager.getInstance().sendMultiData(remoteClose,isLock,false);
    }
    private void checkVersion(int softwareVersion,int hardwareVersion) {
        Map<String, String> map = new HashMap<>();
        map.put("hardwareVersion", hardwareVersion+"");
        map.put("softwareVersion", softwareVersion+"");
        map.put("imei",imei);
        map.put("bikeCode",bikeCode);
        // The signed map replaces the plain one; mode 1 is passed on as it stands.
        map = ParamSigner.getInstance().signParams(map, 1);
        ApiClient.getRetrofit().create(LockUpdataApi.class).checkVersion(map).enqueue(new Callback<LockVersion>() {
            @Override
            public void onResponse(Call<LockVersion> call, Response<LockVersion> response) {
                lockVersion = response.body();
                // Only a body with code 200 and non-null data starts the download; otherwise, and
                // on the network failure below, the flow stops here and nothing is retried.
                if (lockVersion != null &&lockVersion.getCode()==200&&lockVersion.getData()!=null){
                    dowload();
                }
            }
            @Override
            public void onFailure(Call<LockVersion> call, Throwable t) {
            }
        });
    }

    private void dowload() {
        final File file = new File(savePath+ "/"+lockVersion.getData().getFileName());
        // The file name comes from the server response; if it resolves outside savePath, the
        // download is skipped.
        if (!isInSaveDir(file)) {
            return;
        }
        // An existing file is deleted first; if that delete fails, nothing is downloaded.
        if (file.exists() && !file.delete()) {  // 判断文件是否存在
            Logger.log("文件已经存在，无法删除"+file.getPath());
        } else {
            Logger.log("开始下载");
            ApiClient.downloadFile(lockVersion.getData().getDownloadUrl(), file.getAbsolutePath(), null, new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    // Only a successful HTTP response leads to reading the file; the failure
                    // callback above does nothing.
                    if (response.isSuccessful()) {
                        Logger.log("下载完成");
                        File dowFile = new File(file.getAbsolutePath());
                        fileToByte(dowFile);
                    }
                }
            });
        }
    }
    private boolean isInSaveDir(File file) {
        try {
            String base = new File(savePath).getCanonicalPath();
            // The trailing separator keeps a sibling directory such as "/sdcard2" from matching a
            // base of "/sdcard".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // Any error while resolving either path counts as outside the directory.
            return false;
        }
    }
    private void fileToByte(File file) {
        Logger.log("开始解析");
        if (file != null) {
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] buff = new byte[100];
                int rc = 0;
                // The file is read in 100-byte chunks until read stops returning a positive count,
                // which collects the whole file in memory.
                while ((rc = in.read(buff, 0, 100)) > 0) {
                    swapStream.write(buff, 0, rc);
                }
                lockCode = swapStream.toByteArray();
                //上传到锁
                if (lockCode != null) {
                    // Package 1 starts the transfer; later packages go out only when the lock asks
                    // for them through parseUpdate.
                    sigleSendMultiMessage(BtLockTalk.lockUpdatePackage(imei,lockCode,1,lockVersion.getData().getSoftwareVersion(),lockVersion.getData().getHardwareVersion()),true);
                    isUpdata=true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    interface LockUpdataApi {
        @FormUrlEncoded
        @POST("http://lock-server.example/firmware/version/update")
        Call<LockVersion> checkVersion(@FieldMap Map<String, String> map);
    }
}
