/*
 * Relays frames between the BLE side and a TCP server. send stores one pending frame, restarts the
 * idle timer and starts a worker thread if none is active. The worker connects and then polls a
 * non-blocking channel, passing any bytes read to dispatchReceived and writing the pending frame
 * when there is one. When the idle timer fires it clears running, which ends the loop; the finally
 * block closes the channel, sets running back to true and clears workerActive so that the next
 * send can start a new worker.
 */
package net.brarinex.easywalking.command;

import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import net.brarinex.easywalking.util.BleCommandFrames;
import net.brarinex.easywalking.util.HexUtil;
import net.brarinex.easywalking.util.Logger;
import net.brarinex.easywalking.util.RepeatTimer;

public class SocketClient {

    public static SocketClient getInstance() {
        return instance;
    }


    public static SocketClient instance = new SocketClient();
    public final String serverHost = "lock-gateway.example";
    public final int serverPort = 9002;
    /**
     * Holds at most one frame, so a second send before the worker picks it up overwrites the
     * first.
     */
    private byte[] pendingData;
    /**
     * volatile because the timer callback writes it from another thread while the worker loop
     * reads it.
     */
    public volatile boolean running = true;
    private boolean workerActive = false;
    RepeatTimer idleTimer;
    /**
     * Time passed to RepeatTimer after the latest send before the worker loop is told to stop.
     */
    private long idleTimeoutMs = 30000;
    SocketChannel channel = null;

    public SocketClient() {
    }

    /**
     * 接收到服务器的回应，判断指令，给车子也下发一次
     */
    public void dispatchReceived(int length, byte[] src) {
        if (src == null) return;
        // Only the first length bytes of the reused read buffer are valid; the rest may hold bytes
        // left from earlier reads.
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = src[i];
        }
        String cmdString = HexUtil.bytesToHex(bytes);
        // Splits the hex text on "ABAB" and adds the marker back to each non-empty piece; for
        // example "ABAB01ABAB02" splits into "", "01" and "02", and the last two become ABAB01 and
        // ABAB02.
        String[] cmds = cmdString.split("ABAB");
        if (cmds == null || cmds.length == 0) {
            return;
        }
        for (int i = 0; i < cmds.length; i++) {
            if (TextUtils.isEmpty(cmds[i])) {
                continue;
            }
            byte[] sourceData = HexUtil.hexToBytes("ABAB" + cmds[i]);
            Logger.log("服务端给锁的数据:" + HexUtil.bytesToHex(sourceData));
            // Each piece is queued separately on BleCommandSender, keeping its order.
            BleCommandSender.getInstance().sendCommand(sourceData, false);
        }
    }


    Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.log("开始连接--");
                channel = SocketChannel.open();
                channel.connect(new InetSocketAddress(serverHost, serverPort));
                // connect runs while the channel is still blocking, so the thread waits for the
                // connection; the channel is switched to non-blocking afterwards so that read
                // returns 0 instead of waiting, and the loop can also check for pending data.
                channel.configureBlocking(false);
                ByteBuffer readBuffer = ByteBuffer.allocate(100);
                ByteBuffer writeBuffer = ByteBuffer.allocate(100);
                while (running) {
                    readBuffer.clear();
                    int read = channel.read(readBuffer);
                    // A read of -1 means the server closed the connection, which ends the worker.
                    if (read < 0) {
                        break;
                    }
                    if (read > 0) {
                        Logger.log(read + "收到的数据:" + HexUtil.bytesToHex(readBuffer.array()));
                        dispatchReceived(read, readBuffer.array());
                    }
                    byte[] data;
                    // The pending frame is taken and cleared under the lock that send also uses,
                    // so a frame stored by a concurrent send is either taken now or kept for the
                    // next pass.
                    synchronized (SocketClient.this) {
                        data = pendingData;
                        pendingData = null;
                    }
                    if (data != null) {
                        Logger.log("发送数据");
                        writeBuffer.clear();
                        writeBuffer.put(data);
                        writeBuffer.flip();
                        // A non-blocking write may send only part of the buffer, so it repeats
                        // until no bytes remain.
                        while (writeBuffer.hasRemaining()) {
                            channel.write(writeBuffer);
                        }
                        Logger.log("发送完成");
                        // After each completed write a fixed frame is sent over BLE.
                        BleCommandSender.getInstance().sendCommand(BleCommandFrames.buildConstantFrame53(), false);
                    }
                }
            } catch (Exception e) {
                Logger.log("链接" + e.toString());
                e.printStackTrace();
                // Any failure, including a failed connect, sends a different fixed frame over BLE
                // before cleanup.
                BleCommandSender.getInstance().sendCommand(BleCommandFrames.buildConstantFrame46(), false);
            } finally {
                closeChannel();
                synchronized (SocketClient.this) {
                    workerActive = false;
                }
            }
        }
    };

    public void send(byte[] data) {
        synchronized (this) {
            pendingData = data;
            restartIdleTimer();
            // A new worker starts only when none is active and no channel is connected; otherwise
            // the running worker picks up pendingData on its next pass.
            if (!workerActive && (channel == null || !channel.isConnected())) {
                workerActive = true;
                new Thread(connectTask).start();
            }
        }
    }

    private void closeChannel() {
        // 关闭socket连接
        try {
            Logger.log("close");
            // Resets running after the idle timer has cleared it, so the next worker's loop will
            // run.
            running = true;
            channel.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restartIdleTimer() {
        // Each send stops the previous timer and starts a new one, so the idle period counts from
        // the latest send.
        if (idleTimer != null) idleTimer.stop();
        idleTimer = new RepeatTimer(idleTimeoutMs, new RepeatTimer.TimerCallback() {
            @Override
            public void onTick() {
                Logger.log("时间到了--结束线程");
                running = false;
            }
        });
        idleTimer.start();
    }
}
