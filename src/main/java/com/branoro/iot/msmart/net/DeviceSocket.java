/*
 * Manages one TCP connection to a device through a SocketBase. connect retries bindAndConnect,
 * which binds the socket to the active network and calls connectSecure, and maps each outcome to a
 * result code. On success a new ReadTask thread reads chunks and passes them to the listener until
 * the connection drops. The volatile connected and connecting flags, the socket and the listener
 * are shared between callers and that thread; resetState, reset and disconnect clear them. Call
 * setListener before connect, because dispatchData drops data while the listener is null.
 */
package com.branoro.iot.msmart.net;

import android.net.DhcpInfo;
import android.net.Network;
import android.os.Build;
import android.text.TextUtils;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.certificate.CertificateVerifyException;
import com.branoro.iot.msmart.wifi.NetworkManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DeviceSocket<T extends SocketBase> {

    /**
     * These values match the literals that bindAndConnect and connect return: -1 when
     * connectSecure reports false or a connect is already running, -2 for any other exception (the
     * only code that is retried), -3 for a certificate error and -4 for a
     * CertificateVerifyException.
     */
    public static int ERROR_EXCEPTION = -2;
    public static int ERROR_CERTIFICATE = -3;
    public static int ERROR_MODULE = -4;
    public static int ERROR_CONNECT_FAILED = -1;

    public String tag;
    public int retries;
    public String host;
    public int port;
    /**
     * Volatile because ReadTask reads it on its own thread. Reset and disconnect set it to null,
     * so data that arrives after that is dropped.
     */
    public volatile DeviceSocket.Listener listener = null;
    public T socket = null;
    /**
     * connected controls the ReadTask loop and gates send. connecting stops a second connect from
     * overlapping a running one.
     */
    public volatile boolean connected;
    public volatile boolean connecting;
    public static int defaultTimeout;

    /**
     * Returns 0 on success, -1 when connectSecure reports false, -4 for
     * CertificateVerifyException, -3 for CertificateException and -2 for anything else. On every
     * failure path the socket is closed.
     */
    private int bindAndConnect(String host, int port, int timeout) {
        try {
            // Network.bindSocket only exists from API 21, so on older versions the socket uses the
            // default route.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Network network = NetworkManager.getInstance().getNetworkHelper().getActiveNetwork();

                if (network != null) {

                    DhcpInfo dhcpService = NetworkManager.getInstance()
                                                         .getNetworkHelper()
                                                         .getWifiManager()
                                                         .getDhcpInfo();
                    if (dhcpService != null) {
                        SdkLogger.logInfo("DeviceSocket",
                                          "bind socket network dhcp service ip=" + ipToString(
                                                  dhcpService.serverAddress));
                    }
                    SdkLogger.logInfo("DeviceSocket", "bind socket network name=" + network.toString());
                    // Binding sends this socket's traffic through the active network found above
                    // rather than the system default. The DHCP server address is only logged.
                    network.bindSocket(socket);
                }
            }
        } catch (Exception bindException) {
            // 绑定网络失败时仍继续尝试连接
            bindException.printStackTrace();
            SdkLogger.logInfo("DeviceSocket", String.format(Locale.getDefault(), "bind socket %s:%d failed,%s", host, port, bindException.toString()));
        }
        try {
            // If the host cannot be resolved, the address stays unresolved and the connect call
            // throws, which ends as -2.
            InetSocketAddress endpoint = new InetSocketAddress(host, port);

            // For KeyExchangeSocket this call also runs the whole certificate and key handshake,
            // so its exceptions and its false result are mapped here.
            if (socket.connectSecure(endpoint, timeout)) {
                socket.setKeepAlive(true);
                SdkLogger.logInfo("DeviceSocket", String.format(Locale.getDefault(), "Connect %s:%d success", host, port));
                return 0;
            } else {
                socket.close();
                SdkLogger.logInfo("DeviceSocket", String.format(Locale.getDefault(), "Connect %s:%d failed", host, port));
                return -1;
            }

        } catch (CertificateVerifyException certificateVerifyException) {
            certificateVerifyException.printStackTrace();
            SdkLogger.logInfo("DeviceSocket", String.format(Locale.getDefault(), "Connect %s:%d failed,%s", host, port, certificateVerifyException.toString()));
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            return -4;
        } catch (CertificateException certificateException) {
            certificateException.printStackTrace();
            SdkLogger.logInfo("DeviceSocket", String.format(Locale.getDefault(), "Connect %s:%d failed,%s", host, port, certificateException.toString()));
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return -3;
        } catch (Exception exception) {
            exception.printStackTrace();
            SdkLogger.logInfo("DeviceSocket", String.format(Locale.getDefault(), "Connect %s:%d failed,%s", host, port, exception.toString()));
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return -2;
        }
    }

    /**
     * Static accessors that take the owning instance explicitly. ReadTask uses them to reach its
     * outer object's state.
     */
    public static void dispatchData(DeviceSocket deviceSocket, byte[] bytes) {

        DeviceSocket.Listener listener = deviceSocket.listener;
        if (listener != null) {
            listener.onData(bytes);
        }
    }

    public static boolean checkConnected(DeviceSocket deviceSocket) {
        return deviceSocket.connected;
    }

    public static SocketBase getSocket(DeviceSocket deviceSocket) {
        return deviceSocket.socket;
    }

    public static String ipToString(int addr) {
        return ((addr & 0xFF) + "." + ((addr >> 8) & 0xFF) + "." + ((addr >> 16) & 0xFF) + "." + (addr >> 24 & 0xFF));
    }

    /**
     * 连接成功后循环读取设备数据并分发给监听器
     */
    @NBSInstrumented
    public final class ReadTask implements Runnable {

        /**
         * Instrumentation handle. preRunMethod and sufRunMethod bracket the body of run.
         */
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        public DeviceSocket device;

        public ReadTask() {
            this.device = DeviceSocket.this;
        }

        @Override
        public final void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            SdkLogger.logInfo("ReadTask run: ");
            // The flag is checked again before every read, and resetState clears it, so any
            // failure below ends the loop after the current pass.
            while (DeviceSocket.checkConnected(this.device)) {
                SdkLogger.logInfo("ReadTask run: mConnected");
                try {
                    byte[] buffer;
                    // A fresh 1024-byte buffer is used on every pass. A longer message arrives
                    // split over several passes, and each piece is dispatched on its own.
                    buffer = new byte[1024];
                    int resultLength = DeviceSocket.getSocket(this.device).receive(buffer);
                    SdkLogger.logInfo("ReadTask run: resultLength=" + resultLength);
                    // A read of 0 bytes dispatches an empty array. -1 means the peer closed the
                    // stream.
                    if (resultLength >= 0) {
                        final byte[] result = Arrays.copyOfRange(buffer, 0, resultLength);

                        SdkLogger.logInfo("ReadData: " + ByteUtils.toHex(result));
                        DeviceSocket.dispatchData(this.device, result);
                    } else {
                        SdkLogger.logInfo("ReadData failed as read lent is -1,ip:" + DeviceSocket.getHost(this.device));
                        DeviceSocket.resetState(this.device);
                    }
                } catch (SocketTimeoutException e) {
                    // A read timeout does not count as a lost connection; for example,
                    // KeyExchangeSocket leaves a 5-second SO_TIMEOUT set after its handshake. The
                    // task waits 2 seconds and reads again while still connected.
                    SdkLogger.logInfo("ReadData: SocketTimeoutException" + e.getMessage());

                    try {
                        TimeUnit.SECONDS.sleep(2L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                } catch (Exception e) {
                    SdkLogger.logInfo("ReadData: Exception " + e.getMessage());
                    // Any other failure ends in resetState. This includes a read on a socket that
                    // disconnect closed or set to null from another thread.
                    DeviceSocket.resetState(this.device);
                }
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    /**
     * Leaves host null, port 0, retries 0 and socket null, so connect cannot succeed until those
     * are set.
     */
    public DeviceSocket() {
    }

    public DeviceSocket(T socket, String host, int port) {
        tag = "DeviceSocket";
        retries = 3;
        // Bad input is only logged and still stored, so the problem shows up later as a failed
        // connect.
        if ((TextUtils.isEmpty(host)) || (port <= 0)) {

            SdkLogger.logDebug(tag, "host==" + host + "port=" + port);
        }
        this.socket = socket;
        this.host = host;
        this.port = port;
        this.connected = false;
        this.connecting = false;
    }

    /**
     * CRC16校验（多项式0x1021），结果低字节在前
     */
    public static byte[] calculateCrc16(byte[] data) {

        // CRC-16 with polynomial 0x1021 and a start value of 0, processing the most significant
        // bit first. An empty array gives {0, 0}.
        int crc = 0;
        for (byte b : data) {
            // A negative byte sign-extends above bit 15. Those high bits only move further left,
            // so they never reach the 16 bits kept by the mask.
            crc = crc ^ (b << 8);
            for (int j = 0; j < 8; j++) {
                int t = crc & 0x8000;
                crc = crc << 1;
                if (t != 0) {
                    crc = crc ^ 0x1021;
                }
            }

        }

        int intR = crc & 0xffff;

        // For the single byte 0x01: the crc starts at 0x0100, after seven shifts it reaches
        // 0x8000, and the eighth shift XORs in 0x1021 and gives 0x1021, so the method returns
        // {0x21, 0x10}.
        return new byte[]{(byte) intR, (byte) (intR >> 8)};
    }

    public static String getHost(DeviceSocket deviceSocket) {
        return deviceSocket.host;
    }

    /**
     * Does the same as dispatchData, but for this instance.
     */
    private void notifyData(byte[] data) {
        if (listener != null) {
            listener.onData(data);
        }
    }

    /**
     * The socket is closed before onClose runs, and the listener is cleared afterwards, so onClose
     * fires at most once for each attached listener. Exceptions from close and from onClose are
     * swallowed, so the state is always fully cleared.
     */
    public static void resetState(DeviceSocket deviceSocket) {
        deviceSocket.connecting = false;
        deviceSocket.connected = false;
        if (deviceSocket.socket != null) {
            try {
                deviceSocket.socket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        deviceSocket.socket = null;
        if (deviceSocket.listener != null) {
            try {
                deviceSocket.listener.onClose();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        deviceSocket.listener = null;
    }

    /**
     * Performs the same steps as resetState, but on this instance.
     */
    private void reset() {

        connecting = false;
        connected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        socket = null;
        if (listener != null) {
            try {
                listener.onClose();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        listener = null;
    }

    /**
     * Returns 0 on success, and starts the reader thread only in that case. Otherwise it returns
     * the last code from bindAndConnect.
     */
    public final int connect(int timeout) {

        // This returns -1, the same code as a refused connectSecure, so a caller cannot tell the
        // two apart.
        if ((connecting) || (connected)) {
            SdkLogger.logInfo("DeviceSocket", "Has connected or connecting!");
            return -1;
        }
        connecting = true;

        // At most three attempts in total. The loop stops early on any result other than -2.
        int retries = 3;

        int resultCode;

        // For example, if the results are -2 and then 0, retries goes from 3 to 2 to 1 and the
        // method returns 0. Three results of -2 leave retries at 0 and return -2.
        do {
            retries--;
            resultCode = bindAndConnect(host, port, timeout);
        } while ((resultCode == -2) && (retries > 0));

        SdkLogger.logInfo("DeviceSocket", String.format(Locale.getDefault(), "Connect %s:%d isSuccess:" + resultCode, this.host, this.port));
        // connecting is cleared before connected is set, so for a moment both read false.
        this.connecting = false;
        if (resultCode == 0) {
            this.connected = true;
            // Each successful connect starts its own reader thread, and that thread ends once
            // connected turns false.
            new Thread(new ReadTask()).start();
        } else {
            this.connected = false;
        }
        return resultCode;
    }

    /**
     * Unlike reset, this does not call onClose. It just drops the listener, so the owner gets no
     * callback. ReadTask stops at its next check or when its blocked read fails.
     */
    public final void disconnect() {
        SdkLogger.logDebug("DeviceSocket", String.format(Locale.getDefault(), "Disconnect %s:%d ", this.host, this.port));
        this.connecting = false;
        this.connected = false;
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.socket = null;
        this.listener = null;
    }

    public final void setListener(DeviceSocket.Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when not connected or when the write throws. A failed send does not change the
     * connection state.
     */
    public final boolean send(byte[] data) {
        if (connected) {
            try {
                socket.send(data);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                SdkLogger.logInfo("DeviceSocket", String.format(Locale.getDefault(), "Send data %s failed, %s", ByteUtils.toHexString(data), e.toString()));
            } catch (Exception e) {
                e.printStackTrace();
                SdkLogger.logInfo("DeviceSocket", String.format(Locale.getDefault(), "Send data %s failed, %s", ByteUtils.toHexString(data), e.toString()));
            }
        }
        return false;
    }

    public final boolean isConnected() {
        return connected;
    }

    public final boolean isConnecting() {
        return connecting;
    }

    public final String getHost() {
        return host;
    }

    public final int getPort() {
        return port;
    }

    /**
     * Returns null for DefaultSocket. For KeyExchangeSocket it is the 16-byte key agreed in the
     * handshake.
     */
    public final byte[] getSessionKey() {
        return socket.getSessionKey();
    }

    /**
     * onData runs on the ReadTask thread. onClose runs on whichever thread calls resetState or
     * reset.
     */
    public interface Listener {
        void onClose();

        void onData(byte[] data);
    }
}
