/*
 * Plain TCP implementation of SocketBase that does no handshake. connectSecure only opens the
 * connection and reports true, because Socket.connect throws instead of returning on failure.
 * getSessionKey returns null to mean there is no key. send writes the bytes unchanged and logs
 * them as hex, and receive is a single read that returns -1 at end of stream.
 */
package com.branoro.iot.msmart.net;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.Locale;

/**
 * 非密钥协商的Socket实现类
 *
 */
public final class DefaultSocket extends SocketBase {

    @Override
    public void send(byte[] bytes) throws IOException {
        getOutputStream().write(bytes);
        SdkLogger.logInfo("DefaultSocket", String.format(Locale.getDefault(),
                "Send data %s",
                ByteUtils.toHexString(bytes)));
    }

    @Override
    public boolean connectSecure(SocketAddress remoteAddr, int timeout) throws IOException {
        connect(remoteAddr, timeout);
        return true;
    }

    @Override
    public byte[] getSessionKey() {
        return null;
    }

    @Override
    public int receive(byte[] resultBuffer) throws IOException {
        return getInputStream().read(resultBuffer);
    }

}
