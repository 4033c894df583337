package net.brarinex.easywalking.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * In general, Base64 works to translate 8-bit binary data into 6-bit text data.
 * It's purpose is to provide a way to encode data for transport across a
 * communications medium such as e-mail that might alter data in transit.
 */
public class Base64OutputStream extends OutputStream {

    //被包装的输出流
    private OutputStream out = null;
    private int buffer = 0;
    private int bufferCount = 0;
    private int lineCount = 0;

    private int lineLength = 0;

    public Base64OutputStream(OutputStream out, int lineLength) {
        this.out = out;
        this.lineLength = lineLength;
    }

    /*
    * (non-Javadoc)
    *
    * @see java.io.OutputStream#close()
    */
    public void close() throws IOException {
        // final flush
        this.flushBuffer();

        // close encapsulated stream
        this.out.close();
    }

    /**
     * Flush the contents of the buffer.
     * <p>
     * 每三个byte，转换为四个 6位byte，高位补零（6*4 = 24）
     *
     * @throws IOException if an I/O error occurs
     */
    protected void flushBuffer() throws IOException {
        if (this.bufferCount > 0) {
            /*
             * >>> : 右移 ，非符号位右移，低位去除，高位补零
             * << : 左移，高位去除，低位补零
             * 先左移去掉高位，再无符号右移 26 位，得到 24 位缓冲中的一个 6 位组
             */

            if ((this.lineLength > 0) && (this.lineCount == this.lineLength)) {
                this.out.write("\r\n".getBytes());
                this.lineCount = 0;
            }

            // first char is written always
            char c0 = PrefsStore.base64Alphabet.charAt((buffer << 8) >>> 26); //(buffer << 8) >>> 26 ：获取24位缓冲中的第一个6位
            char c1 = PrefsStore.base64Alphabet.charAt((buffer << 14) >>> 26); //(buffer << 14) >>> 26 ：获取24位缓冲中的第二个6位
            char c2 = (bufferCount < 2) ?
                    PrefsStore.base64Pad : PrefsStore.base64Alphabet.charAt((buffer << 20) >>> 26); //(buffer << 20) >>> 26 ：获取24位缓冲中的第三个6位
            char c3 = (bufferCount < 3) ?
                    PrefsStore.base64Pad : PrefsStore.base64Alphabet.charAt((buffer << 26) >>> 26); //(buffer << 26) >>> 26 ：获取24位缓冲中的第四个6位

            this.out.write((byte) c0);
            this.out.write((byte) c1);
            this.out.write((byte) c2);
            this.out.write((byte) c3);

            this.lineCount += 4;
            bufferCount = 0;
            buffer = 0; //进行下三个 base64 转换的，清零
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see java.io.OutputStream#write(int)
     */
    public void write(int b) throws IOException {
        buffer |= (b & 0xFF) << (16 - (bufferCount * 8));
        bufferCount++;
        if (bufferCount == 3) {
            flushBuffer();
        }
    }

}
