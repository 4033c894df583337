package net.brarinex.easywalking.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64Utils {


    /**
     * Encode data to Base64 representation.
     *
     * @param data original data to be encoded
     * @return encoded data
     * @throws RuntimeException in case of I/O error (should never happen)
     */
    public static byte[] encode(byte[] data) throws RuntimeException {
        return encode(data, 0);
    }

    /**
     * Encode data to Base64 representation. Allows to break long lines into
     * multiple lines.
     *
     * @param data              original data to be encoded
     * @param chunkSeparatorLen length of line
     * @return encoded data
     * @throws RuntimeException in case of I/O error (should never happen)
     */
    public static byte[] encode(byte[] data, int chunkSeparatorLen) throws RuntimeException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ByteArrayOutputStream dataOut = new ByteArrayOutputStream();

        try {
            encodeStream(in, dataOut, chunkSeparatorLen);
        } catch (IOException ex) {
            // throwing RuntimeException since no I/O devices involved and this
            // should never happen
            throw new RuntimeException("Unexpected I/O error", ex);
        } finally {
            try {
                in.close();
            } catch (Throwable th) {
            }

            try {
                dataOut.close();
            } catch (Throwable th) {
            }
        }

        return dataOut.toByteArray();
    }

    /**
     * Encode input stream to Base64 representation.
     *
     * @param inputStream input stream to be read
     * @param writer      writer to store encoded data
     * @param chunkLen    length of line in characters
     * @throws IOException in case of I/O error
     */
    public static void encodeStream(InputStream inputStream, OutputStream writer, int chunkLen)
            throws IOException {
        Base64OutputStream base64Writer = new Base64OutputStream(writer, chunkLen);
        // reading input data in
        copyStream(inputStream, base64Writer);

        base64Writer.flushBuffer();
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] data = new byte[1024];
        while (true) {
            int len = in.read(data);
            if (len == -1) break;
            out.write(data, 0, len);
        }
    }

}
