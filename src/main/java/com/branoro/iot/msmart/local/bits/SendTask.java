/*
 * Performs one request exchange on a pool thread. sendAndAwait builds a datagram from the owning
 * request, registers this task as message and state listener on the device channel, sends, and
 * then blocks on a one-shot latch until onMessage accepts a matching reply, onDisconnected
 * releases it, or the timeout passes. The task's monitor serializes cleanup with onMessage. A task
 * serves one exchange only, because cleanup clears its owner.
 */
package com.branoro.iot.msmart.local.bits;

import com.branoro.iot.msmart.channel.DeviceChannel;
import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@NBSInstrumented
public final class SendTask implements DeviceChannel.MessageListener2, DeviceChannel.StateListener, Callable {

    /**
     * Set by cancel; turns any failure during the exchange into a CancellationException.
     */
    public volatile boolean cancelled;
    public TransportRequest owner;
    /**
     * Holds the accepted reply, written under the monitor before the latch is released.
     */
    public WifiDatagram request;
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    /**
     * True only between listener registration and cleanup; callbacks ignore events outside that
     * window.
     */
    public volatile boolean running;
    public CountDownLatch latch;
    /**
     * Wait limit for the reply, copied from the request at send time (10000 ms unless changed).
     */
    public volatile int timeoutMillis;

    public SendTask(TransportRequest owner) {
        this.owner = owner;
    }

    /**
     * Parsed data is attached only when a reply exists and the request has a processor; a parse
     * failure becomes RequestException, which maps to the request error code.
     */
    private TransportResult buildResult(int code, String message, WifiDatagram result) throws RequestException {
        if (result != null && owner.getProcessor() != null) {
            try {
                final TransportResult transportResult = new TransportResult(code, message, result);
                final Object data = owner.getProcessor().executeObject(result);
                transportResult.setData(data);
                return transportResult;
            } catch (Exception e) {
                throw new RequestException(e);
            }
        }
        return new TransportResult(code, message, result);
    }

    private TransportResult sendAndAwait() throws RequestException, IOException, InterruptedException, TimeoutException {
        DeviceChannel phone = null;
        try {
            phone = owner.getSocket();
            if (phone == null || !phone.isConnected()) {
                throw new IOException("Socket closed");
            }
            // Thirteen new random bytes go into each datagram build together with the channel's
            // transport key.
            final byte[] nonce = new byte[13];
            new SecureRandom().nextBytes(nonce);
            WifiDatagram requestDatagram = WifiDatagram.build(owner.getPayload(), owner.getMessageType(), owner.getRequestId(), owner.getTarget(),
                    owner.isResponseRequired(), owner.getRetries(), phone.getSourceType(), phone.getTransportKey(), nonce, owner.getSocket().getKey());
            if (requestDatagram == null) {
                throw new IllegalArgumentException("Datagram illegal");
            }
            // Listening starts before sending, so a reply that arrives at once is not missed.
            latch = new CountDownLatch(1);
            phone.addStateListener(this);
            phone.addMessageListener(this);
            running = true;
            // A non-positive count from sendMessage is treated like a closed socket.
            final int i = phone.sendMessage(requestDatagram);
            if (i <= 0) {
                throw new IOException("Socket closed");
            }
            // Requests without the secured flag finish right after sending, with a success result
            // that carries no datagram.
            if (!owner.isSecured()) {
                return buildResult(TransportResult.SUCCESS, "Success!", null);
            }
            // A zero or negative timeout makes await return at once, so unless a reply already
            // arrived the exchange ends in TimeoutException.
            if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException();
            }
            // A disconnect also releases the latch, so this check tells it apart from a real
            // reply.
            if (!phone.isConnected()) {
                throw new IOException("Socket disconnected");
            }
            return buildResult(TransportResult.SUCCESS, "Success", request);
        } catch (Exception e) {
            if (cancelled) {
                throw new CancellationException();
            }
            throw e;
        } finally {
            // Cleanup holds the same monitor as onMessage, so a reply being handled is never cut
            // off halfway and later callbacks find no live latch.
            synchronized (SendTask.this) {
                running = false;
                if (phone != null) {
                    phone.removeStateListener(this);
                    phone.removeMessageListener(this);
                }
                latch = null;
                owner = null;
            }

        }
    }

    @Override
    public final Object call() throws RequestException, IOException, InterruptedException, TimeoutException {
        // The closing instrumentation hook runs only after a normal return.
        NBSRunnableInstrumentation.preRunMethod(this);
        final TransportResult transportResult = sendAndAwait();
        NBSRunnableInstrumentation.sufRunMethod(this);
        return transportResult;
    }

    public final void cancel() {
        cancelled = true;
    }

    public final void setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final void onMessage(WifiDatagram datagram) {
        synchronized (SendTask.this) {
            if (!running || latch == null || owner == null || datagram == null) {
                return;
            }
            // Frames whose id differs from the request's message flags are dropped without
            // logging.
            if (datagram.getFrameId() != this.owner.getMessageFlags()) {
                return;
            }
            // The datagram's device type field is compared with the sequence number assigned in
            // send.
            if (datagram.getDeviceType() == this.owner.getRequestId()) {
                this.request = datagram;
                SdkLogger.logInfo("Receive device datagram: [" + ByteUtils.toHexString(datagram.getPayload()) + "] messageID: " + this.owner.getRequestId());
                latch.countDown();
                return;
            }
            // The frame id already equals the flags here, so this accepts any reply for a request
            // whose flags hold this fixed value, whatever its device type.
            if (datagram.getFrameId() == -32632) {
                this.request = datagram;
                SdkLogger.logInfo("Receive device datagram: [" + ByteUtils.toHexString(datagram.getPayload()) + "] messageID: " + this.owner.getRequestId());
                latch.countDown();
                return;
            }
            SdkLogger.logInfo("Receive datagram message ID illegal!");
        }

    }

    @Override
    public final void onConnected(DeviceChannel deviceChannel) {
    }

    @Override
    public final void onFailed(DeviceChannel deviceChannel, int errorCode) {
    }

    /**
     * Releases the waiting thread early; sendAndAwait then sees the closed channel and throws
     * IOException.
     */
    @Override
    public final void onDisconnected(DeviceChannel deviceChannel) {
        if (!running) {
            return;
        }
        // Copied to a local because cleanup may clear the field at the same time.
        final CountDownLatch latch = this.latch;
        if (latch != null) {
            latch.countDown();
        }
    }

}
