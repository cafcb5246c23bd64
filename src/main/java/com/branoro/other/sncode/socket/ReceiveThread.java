/*
 * Runs a background loop that reads packets from a socket and hands each decoded packet, or any
 * error, to a listener. The setter that installed the socket picks the framing. With setSocket4_0,
 * each read is an encrypted JSON message. With setSocket, reads go through a filter that returns
 * one length-prefixed packet per call. Between read passes, and while no connected socket is set,
 * the loop waits on a shared lock for up to 500 ms; quit wakes that wait so the thread can end
 * promptly.
 */
package com.branoro.other.sncode.socket;

import com.drarezo.log.MLog;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 接收数据包线程
 */
public class ReceiveThread extends Thread implements Runnable {
    private Socket socket;
    private onReceiveListener listener;
    private boolean isQuit = false;

    /**
     * Selects the read path in run; only the two socket setters change it.
     */
    private boolean isSmart4_0 = false;
    /**
     * Milliseconds passed to lock.wait, both between read passes and while idle.
     */
    private int SLEEP_TIME = 500;
    /**
     * Monitor for the idle waits; quit notifies it so a waiting loop rechecks isQuit at once
     * instead of after the timeout.
     */
    private final Object lock = new Object();

    public void setListener(onReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * Closes any previous socket before replacing it, so one connection is held at a time; run's
     * next pass reads this one through the packet-framing filter.
     */
    public synchronized void setSocket(Socket socket) {
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        isSmart4_0 = false;
        this.socket = socket;
    }

    /**
     * Same as setSocket but switches run to the encrypted JSON path.
     */
    public synchronized void setSocket4_0(Socket socket) {
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        isSmart4_0 = true;
        this.socket = socket;
    }

    /**
     * The flag is set before notifying so the woken loop sees it and exits; a read blocked inside
     * the socket stream is not interrupted by this.
     */
    public void quit() {
        isQuit = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Drops the socket reference; the listener stays for the next socket.
     */
    public void reconnect() {
        socket = null;
    }

    /**
     * Drops both references without closing the socket; on its next pass run finds no socket and
     * idles, and nothing receives packets or errors.
     */
    public void close() {
        socket = null;
        listener = null;
    }

    @Override
    public void run() {
        // One 4 KiB buffer reused for every read; it also caps the framed packet length, since the
        // filter rejects anything longer than it.
        byte[] byteBuffer = new byte[4 * 1024];
        while (!isQuit) {
            try {
                if (socket != null && socket.isConnected()) {
                    InputStream inputStream = socket.getInputStream();
                    if (inputStream != null) {
                        // Each inner loop reads until a read returns zero or less, then falls
                        // through to the timed wait below.
                        if (isSmart4_0) {
                            int len = -1;
                            // Each read result is treated as one whole encrypted message: exactly
                            // the len bytes read are decrypted and parsed as JSON, the hex "data"
                            // field becomes the packet body, and "cmd" and "msgid" (0 if absent)
                            // go alongside.
                            while((len = inputStream.read(byteBuffer))  > 0){
                                MLog.i("WifiSnLog - Receive Packet Data: " + PacketFactory.byteArrayToString(byteBuffer, len));
                                byte[] descryptData = PacketFactory.ccmDescrypt(Arrays.copyOfRange(byteBuffer, 0, len));
                                if(descryptData != null){
                                    JSONObject jsonObject = new JSONObject(new String(descryptData));
                                    MLog.i("WifiSnLog - Receive Packet descryptData: " + jsonObject.toString());
                                    // getString throws when "data" is missing; like a JSON parse
                                    // failure, that exception reaches onReceiveError and the outer
                                    // loop starts a new pass.
                                    byte[] dataBytes = PacketFactory.hexStrToBytes(jsonObject.getString("data"));

                                    if (listener != null) {
                                        listener.onReceiveSuccess(PacketFactory.decodeToPacket4_0(dataBytes, jsonObject.optString("cmd"), jsonObject.optInt("msgid", 0)));
                                    }
                                }else{
                                    MLog.e("WifiSnLog - Receive Packet descryptData is null");
                                }
                            }
                        } else {
                            // read(byte[]) on a FilterInputStream calls the three-argument read,
                            // which is overridden below to return one framed packet per call.
                            SocketFilterInputStream filterInputStream = new SocketFilterInputStream(inputStream);

                            int len = -1;
                            while((len = filterInputStream.read(byteBuffer))  > 0){

                                MLog.i("WifiSnLog - Receive Packet Data: " + PacketFactory.byteArrayToString(byteBuffer, len));
                                if (listener != null) {
                                    // The whole buffer is passed rather than len; clearByteBuffer
                                    // follows each dispatch before the buffer is reused.
                                    listener.onReceiveSuccess(PacketFactory.decodeToPacket2_0(byteBuffer));
                                }
                                PacketFactory.clearByteBuffer(byteBuffer);
                            }
                        }
                        synchronized (lock){
                            lock.wait(SLEEP_TIME);
                        }
                    }else{
                        if(listener != null){
                            listener.onReceiveError(new NullPointerException("Socket inputStream is null !"));
                        }
                    }
                }else{
                    synchronized (lock){
                        lock.wait(SLEEP_TIME);
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onReceiveError(e);
                }
            }
        }
    }

    /**
     * Reads a 6-byte header whose two bytes at offset 4, read by byteToInteger, give the total
     * packet length including the header.
     */
    private class SocketFilterInputStream extends FilterInputStream {
        protected SocketFilterInputStream(InputStream is){
            super(is);
        }

        /**
         * Returns -1 if no header arrives, checkSocketData rejects it, or the length is out of
         * range; otherwise it returns the count of bytes read after the header. Example: length 20
         * gives a 20-byte body with the header at its start, 14 bytes read at offset 6, all 20
         * copied to b from index 0, and 14 returned.
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int ret = -1;
            int offset = 0;
            byte[] head = new byte[6];
            int headLen = readImpl(head, offset, head.length);
            if(headLen > 0 && PacketFactory.checkSocketData(head)){
                int bodyLen = PacketFactory.byteToInteger(head, 4, 2);
                // A length under 6 would make the remaining count negative; one above b.length
                // would not fit the caller's buffer.
                if (bodyLen < head.length || bodyLen > b.length) {
                    return ret;
                }

                byte[] body = new byte[bodyLen];
                PacketFactory.copyByteData(head, body, offset, head.length);
                offset = head.length;
                len = body.length - head.length;

                int size = readImpl(body, offset, len);
                MLog.i("WifiSnLog - wifi return " , body);
                PacketFactory.copyByteData(body, b, 0, body.length);
                ret = size;
            }
            return ret;
        }

        /**
         * Reads byte by byte through read(), which FilterInputStream forwards to the wrapped
         * stream. Returns len when complete and the count so far if the stream ends or throws
         * after at least one byte. At immediate end of stream it returns -1, and an IOException on
         * the first byte is rethrown.
         */
        private int readImpl(byte[] b, int off, int len) throws IOException {
            checkOffsetAndCount(b.length, off, len);
            for (int i = 0; i < len; ++i) {
                int oneByte;
                try {
                    oneByte = read();
                } catch (IOException ex) {
                    if (i == 0) {
                        throw ex;
                    }
                    return i;
                }
                if (oneByte == -1) {
                    return i == 0 ? -1 : i;
                }
                b[off + i] = (byte) oneByte;
            }
            return len;
        }

        /**
         * (offset | count) is negative when either value is, since their sign bits combine; e.g.
         * offset 0, count -1 gives -1. The other tests reject regions past the end, e.g. length 6,
         * offset 4, count 3.
         */
        private void checkOffsetAndCount(int arrayLength, int offset, int count) {
            if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
                throw new ArrayIndexOutOfBoundsException("length=" + arrayLength
                        + "; regionStart=" + offset
                        + "; regionLength=" + count);
            }
        }
    }

    /**
     * Both callbacks run on the receiving thread.
     */
    public interface onReceiveListener {
        void onReceiveSuccess(PacketFactory.Packet packet);

        void onReceiveError(Exception e);
    }
}
