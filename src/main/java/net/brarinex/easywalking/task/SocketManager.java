/*
 * Relays data between a TCP server and the Bluetooth lock. sendData stores a payload, restarts the
 * timeout and starts a worker thread when none is running. The worker connects, then polls the
 * channel, passing received bytes to readData for forwarding over Bluetooth and writing any
 * pending payload. When the timeout clears isRead, or an exception occurs, the channel is closed
 * and worker is cleared, so the next sendData reconnects.
 */
package net.brarinex.easywalking.task;

import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import net.brarinex.easywalking.util.BleCommandFrames;
import net.brarinex.easywalking.util.HexUtil;
import net.brarinex.easywalking.util.Logger;
import net.brarinex.easywalking.utils.TimerUtil;

public class SocketManager {

  public static SocketManager socketManager = new SocketManager();
  public final String HOST = "socket.example";
  public final int PORT = 9002;
  /**
   * Set true by sendData and close, and false only by the timeout callback; keepReading ends the
   * loop once it is false.
   */
  public volatile boolean isRead =true;//是否跳出循环
  TimerUtil timerUtil;// 时间计时器
  private  long timeOut = 30000;//超时关闭流

  public static SocketManager getInstance() {
    return socketManager;
  }
  SocketChannel client = null;
  private Thread worker;
  /**
   * Replaced by each sendData and cleared by the worker only after a write, compared by reference.
   */
  private volatile byte[] data;//保存发送的数据，成功后置空
  Runnable runnable = new Runnable() {
    @Override
    public void run() {
      try {
        Logger.log("开始连接--");
        client = SocketChannel.open();
        client.connect(new InetSocketAddress(HOST, PORT));
        // Connecting happens while the channel is still blocking. Only the loop below is
        // non-blocking, so read returns 0 when nothing has arrived and write may send part of the
        // buffer, hence the hasRemaining loop.
        client.configureBlocking(false);

        ByteBuffer buf = ByteBuffer.allocate(100);
        ByteBuffer send = ByteBuffer.allocate(100);

        while (keepReading()) {
          ((Buffer) buf).clear();
          int length = client.read(buf);
          if (length > 0) {
            Logger.log(length + "收到的数据:" + HexUtil.bytesToHex(buf.array()));
            readData(length, buf.array());
          }
          // Read the volatile field once so the check, the put and the reference compare below all
          // use the same array. A payload over 100 bytes makes put throw BufferOverflowException,
          // which ends the worker through the catch.
          byte[] pending = data;
          if (pending != null) {
            Logger.log("发送数据");
            ((Buffer) send).clear();
            send.put(pending);
            ((Buffer) send).flip();
            while (send.hasRemaining()) {
              client.write(send);
            }
            // Clear only if sendData has not stored a newer payload meanwhile; a newer one goes
            // out on the next pass.
            synchronized (SocketManager.this) {
              if (data == pending) data = null;
            }
            Logger.log("发送完成");
            SendBleDataManager.getInstance().sendData(BleCommandFrames.buildConstantFrame53(), true, false);
          }
        }
      } catch (Exception e) {
        Logger.log("链接" + e.toString());
        e.printStackTrace();
        SendBleDataManager.getInstance().sendData(BleCommandFrames.buildConstantFrame46(), true, false);
      } finally {
        // When the loop ends normally, keepReading has already closed the channel and cleared
        // worker, so this branch acts mainly after an exception.
        synchronized (SocketManager.this) {
          if (worker == Thread.currentThread()) {
            close();
            worker = null;
          }
        }
      }
    }
  };

  /**
   * 读取锁发送的数据，并转发给蓝牙
   *
   * @param len
   * @param data
   */
  public void readData(int len, byte[] data) {
    if (data == null)
      return;
    byte[] bytes = new byte[len];
    for (int i = 0; i < len; i++) {
      bytes[i] = data[i];
    }
    String datastrs = HexUtil.bytesToHex(bytes);
    // The first len bytes become hex text, which is split at each ABAB marker, and each nonempty
    // piece gets the marker back. For example, ABAB01ABAB02 splits into an empty piece, 01 and 02,
    // so ABAB01 and ABAB02 are sent as two frames.
    String[] dataStrs = datastrs.split("ABAB");
    if(dataStrs==null||dataStrs.length==0)
      return;
    for (int i = 0; i < dataStrs.length; i++) {
      if(TextUtils.isEmpty(dataStrs[i]))
        continue;

      byte[] b = HexUtil.hexToBytes("ABAB"+dataStrs[i]);
      Logger.log("服务端给锁的数据:" + HexUtil.bytesToHex(b));
      SendBleDataManager.getInstance().sendData( b, true, false);
    }
  }


  /**
   * Stores the payload and restarts the timeout; a worker thread is started only when no worker
   * is running, otherwise the running loop picks the data up.
   */
  public synchronized void sendData(byte[] data) {
    this.data = data;
    isRead = true;
    //启动超时
    startTimeOut();
    if (worker == null) {
      worker = new Thread(runnable);
      worker.start();
    }
  }

  private void close() {
    try {
      Logger.log("close");
      isRead = true;
      client.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Synchronized with sendData, so a call made after this returns false finds worker null and
   * starts a new thread.
   */
  private synchronized boolean keepReading() {
    if (isRead) return true;
    close();
    worker = null;
    return false;
  }

  /**
   * 开启超时
   */
  private void startTimeOut() {
    // Stop the previous timer so each sendData restarts the countdown.
    if (timerUtil != null) timerUtil.stop();
    timerUtil = new TimerUtil(timeOut, new TimerUtil.TimerCallBack() {
      @Override
      public void onFulfill() {
        Logger.log("时间到了--结束线程");
        // Only signals the worker, which closes the channel at its next keepReading check.
        isRead = false;
      }
    });
    timerUtil.start();
  }
}
