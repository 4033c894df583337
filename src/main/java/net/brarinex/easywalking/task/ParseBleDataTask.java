/*
 * Decodes frames received from the Bluetooth lock and maps them to the result codes declared
 * below. parseData decides between plaintext and AES-decrypted frames and reassembles the
 * multi-packet 0x87 U data in the static buffer sb. parse then reads the command byte at index 2
 * and the status byte at index 4. An authentication reply (0x80) starts key setup: the frame is
 * stored in data and the key is requested over HTTP. mHandler then sets AesCipher.key from the
 * server value or from a bundled key table and broadcasts QUALFICATION_SUCCESS. All the state is
 * static, so this class serves one session at a time.
 */
package net.brarinex.easywalking.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.been.Parseble;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.ParsebleHttp;
import net.brarinex.easywalking.util.AesCipher;
import net.brarinex.easywalking.util.BleCommandFrames;
import net.brarinex.easywalking.util.HexUtil;
import net.brarinex.easywalking.util.BytesUtil;
import net.brarinex.easywalking.utils.Crc32;
import net.brarinex.easywalking.util.Logger;
import net.brarinex.easywalking.utils.MD5Utils;
import net.brarinex.easywalking.util.AppUtils;

public class ParseBleDataTask {
    public static final int OPEN_LOCK_SUCCESS = 0;
    public static final int OPEN_LOCK_FAILURE = 1;
    public static final int CLOSE_LOCK_SUCCESS = 2;
    public static final int CLOSE_LOCK_FAILURE = 3;
    public static final int BALANCE_LOCK_SUCCESS = 4;
    public static final int BALANCE_LOCK_FAILURE = 5;
    public static final int SEND_U_DATA = 6;
    public static final int PLAY_AUDIO_SUCCESS = 7;
    public static final int PLAY_AUDIO_FAILURE = 8;
    public static final int CHECK_LOCK_VERSION_SUCCESS = 9;
    public static final int CHECK_LOCK_VERSION_FAILURE = 10;
    public static final int SEND_UPDATE_SUCCESS = 11;
    public static final int VALIDATION_SUCCESS = 12;
    private static byte[] data;
    private static Context mContext;
    /**
     * Holds the hex text of the U data being reassembled; it is cleared when a 0x87 frame arrives.
     */
    public static StringBuffer sb = new StringBuffer();

    /**
     * 解析数据是否真正接收到数据
     *
     * @param txValue
     * @return
     */
    public static byte[] parseData(byte[] txValue) {
        // A frame that already starts with 0xBA 0xBA 0x80 (the authentication reply) is returned
        // unchanged without decryption; every other frame goes through AesCipher.decrypt.
        if (txValue == null || txValue[0] != txValue[1] || BytesUtil.byteToInt(txValue[0]) != 0xba || BytesUtil.byteToInt(txValue[2]) != 0x80
                ) {//认证成功
            txValue = AesCipher.decrypt(txValue);
            // A null decrypt result, or a decrypted frame shorter than 5 bytes, gives null.
            if (txValue != null && txValue.length >= 5) {//判断数据完整性
                if (txValue[0] == txValue[1] && BytesUtil.byteToInt(txValue[0]) == 0xba
                        && BytesUtil.byteToInt(txValue[2]) != 0x87) {//判断头是否正确，以及能否解析长度
                    // Byte 3 is the declared length; the frame is returned only if that length is
                    // no more than the bytes actually present.
                    int length = BytesUtil.byteToInt(txValue[3]);
                    if (length <= txValue.length) {
                        return txValue;//正常返回数据
                    }
                }
                // A 0x87 frame is the first part of U data, so it restarts the buffer and returns
                // null to wait for the rest.
                if (BytesUtil.byteToInt(txValue[2]) == 0x87) {//特殊解析处理（U数据）
                    sb.delete(0, sb.toString().length());
                    sb.append(HexUtil.bytesToHex(txValue));
                    txValue = null;
                } else {
                    // Other frames that fail the header or length test are appended only while a
                    // U-data buffer is open.
                    if (sb.length() > 0) {
                        sb.append(HexUtil.bytesToHex(txValue));
                    }
                    // Only an exact total of 96 hex characters, which is 48 bytes, yields the
                    // joined frame; parse then reads the CRC bytes up to index 44 of it.
                    if (sb.length() == 96) {
                        Logger.log("一键还车的U数据是="+sb.toString());
                        txValue = HexUtil.hexToBytes(sb.toString());
                    } else {
                        txValue = null;
                    }
                }
            } else {
                txValue = null;
            }
        }
        return txValue;
    }

    /**
     * 解析接收到的数据是否成功，并返回
     *
     * @param recive
     * @param context
     */
    public static int parse(byte[] recive, Context context,String bikeCode) {
        mContext=context;
        // -1 is returned for null frames, for the authentication reply, for unknown commands and
        // for any status other than 'S' or 'F'.
        int returnCode = -1;
        byte[] datas = parseData(recive);
        if (datas != null) {
            int what = BytesUtil.byteToInt(datas[2]);//解析命令字
            int flg = BytesUtil.byteToInt(datas[4]);//解析指令成功与否的标志
            Logger.log("回执数据2："+what+"____"+flg);
            switch (what) {
                case 0x80:
                    Logger.log("认证成功");
                    // The raw received frame is stored, and its bytes 4 and 5 later seed the key.
                    findKEY(bikeCode,recive);
                    break;
                case 0x81://开锁返回提示
                    switch (flg) {
                        // The status byte is compared with ASCII 'S' (0x53) and 'F' (0x46).
                        case 'S':
                            returnCode = OPEN_LOCK_SUCCESS;
                            break;
                        case 'F':
                            returnCode = OPEN_LOCK_FAILURE;
                            break;
                    }
                    break;
                case 0x82://关锁返回提示
                    switch (flg) {
                        case 'S':
                            returnCode = CLOSE_LOCK_SUCCESS;
                            break;
                        case 'F':
                            returnCode = CLOSE_LOCK_FAILURE;
                            break;
                    }
                    break;
                // Both 0x83 and 0x84 map to the PLAY_AUDIO codes.
                case 0x83://临时锁车返回提示
                    switch (flg) {
                        case 'S':
                            returnCode = PLAY_AUDIO_SUCCESS;
                            break;
                        case 'F':
                            returnCode = PLAY_AUDIO_FAILURE;
                            break;
                    }
                    break;
                case 0x84://寻车提示
                    switch (flg) {
                        case 'S':
                            returnCode = PLAY_AUDIO_SUCCESS;
                            break;
                        case 'F':
                            returnCode = PLAY_AUDIO_FAILURE;
                            break;
                    }
                    break;
                // 0x85 and 0x86 report success whatever the status byte holds.
                case 0x85://检查锁升级版本
                    returnCode = CHECK_LOCK_VERSION_SUCCESS;
                    break;
                case 0x86://区块传输
                    returnCode = SEND_UPDATE_SUCCESS;
                    break;
                case 0x8B://还车返回提示
                    switch (flg) {
                        case 'S':
                            returnCode = BALANCE_LOCK_SUCCESS;
                            break;
                        case 'F':
                            returnCode = BALANCE_LOCK_FAILURE;
                            break;
                    }
                    break;
                case 0x87://U数据
                    //查看U数据是否正确
                    byte[] frame = new byte[41];
                    int len = frame.length;
                    // The first 41 bytes are the payload covered by the CRC32; bytes 41 to 44
                    // carry the received CRC.
                    for (int i = 0; i < len; i++) {
                        frame[i] = datas[i];
                    }
                    byte[] crc = Crc32.cal_crc_Unsigned(frame);
                    byte[] calcCrc = new byte[4];
                    byte[] recvCrc = new byte[4];

                    if (crc != null && crc.length == 4) {
                        // The computed CRC is compared in reverse byte order, so calculated bytes
                        // A B C D must arrive as D C B A.
                        calcCrc[0] = crc[3];
                        recvCrc[0] = datas[41];
                        calcCrc[1] = crc[2];
                        recvCrc[1] = datas[42];
                        calcCrc[2] = crc[1];
                        recvCrc[2] = datas[43];
                        calcCrc[3] = crc[0];
                        recvCrc[3] = datas[44];
                    }
                    String data1 = HexUtil.bytesToHex(calcCrc);
                    String data2 = HexUtil.bytesToHex(recvCrc);
                    Logger.log("教研过的数据是="+data1+"_____"+data2);
                    // On a CRC mismatch, returnCode stays -1 and nothing is forwarded.
                    if (!data1.equals(data2)) {
                        break;
                    }
                    //并返回U数据
                    returnCode = SEND_U_DATA;
                    // With a network available, the checked 41 bytes go to the server socket;
                    // without one, the lock is sent a constant frame from BleCommandFrames
                    // instead.
                    if(AppUtils.isNetworkAvailable(mContext)){
                        SocketManager.getInstance().sendData(frame);
                    }else{
                        SendBleDataManager.getInstance().sendData(BleCommandFrames.buildConstantFrame46(),true,false);
                    }
                    break;
            }
        }
        return returnCode;
    }
    private static void findKEY(String bikeCode,byte[] recive){
        // The frame is kept in a static field because the HTTP reply arrives later on mHandler; a
        // second authentication before that reply replaces it.
        data=recive;
        ParsebleHttp.findKEY(bikeCode,mHandler);
    }

    /**
     * It is built in the static initializer with no Looper argument, so it runs on the thread that
     * first loads this class.
     */
    private static Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other message code, a failed reply or a digest mismatch falls back to the
            // bundled key table. A GET_BLEPWD_SUCCESS message with a null obj does nothing, so no
            // key is set and no broadcast is sent.
            if(msg.what== HandlerConstant.GET_BLEPWD_SUCCESS){
                Parseble parseble= (Parseble) msg.obj;
                if(parseble!=null){
                    if(parseble.isSussess()){
                        String md_bluetooth=parseble.getData().getMd_bluetooth();
                        String bluetooth=parseble.getData().getBluetooth();
                        // The server's key is used only if its MD5 matches md_bluetooth.
                        if(MD5Utils.getIntesen().GetMD5Code(bluetooth).equals(md_bluetooth)){
                            Logger.log("密钥比对成功");
                            byte[] b=bluetooth.getBytes();
                            // The key mixes bytes 4 and 5 of the stored authentication frame with
                            // the server's key bytes; getKEY does the same with the raw key table
                            // resource.
                            byte[] keys=AesCipher.mixBlocks(data[4],data[5],b);
                            AesCipher.key=keys;
                            broadcastUpdate(mContext);
                        }else{
                            ParseBleDataTask.getKEY(mContext,data);
                        }
                    }else{
                        ParseBleDataTask.getKEY(mContext,data);
                    }
                }
            }else{
                ParseBleDataTask.getKEY(mContext,data);
            }
        }
    };

    private static void getKEY(Context mContext,byte[] recive){
        InputStream inputStream = mContext.getResources().openRawResource(R.raw.key_table);
        byte[] key_table = AesCipher.readAll(inputStream);
        byte[] keys = AesCipher.mixBlocks(recive[4], recive[5], key_table);
        AesCipher.key=keys;
        broadcastUpdate(mContext);
    }
    private static void broadcastUpdate(Context mContext) {
        Logger.log("密钥获取成功");
        // Either key path ends here once AesCipher.key is set.
        final Intent intent = new Intent("QUALFICATION_SUCCESS");
        mContext.sendBroadcast(intent);
    }
}
