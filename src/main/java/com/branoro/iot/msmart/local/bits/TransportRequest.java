/*
 * Describes one device request and runs it asynchronously. Callers fill fields through the chained
 * setters and then call send once: it assigns a new request id, wraps a SendTask in a
 * RequestFuture and runs it on a shared, lazily created pool. When the task completes,
 * RequestFuture.done maps the outcome or failure to a TransportResult and hands it to the response
 * listener; cancelFuture clears the listener first so a cancelled request reports nothing. The
 * timeout is copied at send, while the task reads the other fields from this object as it runs.
 */
package com.branoro.iot.msmart.local.bits;

import com.branoro.iot.msmart.channel.DeviceChannel;
import com.branoro.iot.msmart.common.WifiDatagram;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;

public class TransportRequest implements Serializable {

    /**
     * Ten seconds in milliseconds, the reply wait when no timeout is set.
     */
    public static final int DEFAULT_TIMEOUT = 10 * 1000;

    /**
     * One pool for all requests, created on first use by getExecutor.
     */
    public static volatile ExecutorService executor;
    public volatile RequestFuture future;
    /**
     * When true the task waits for a matching reply; when false it reports success right after
     * sending.
     */
    public boolean secured;

    /**
     * 设备socket
     */
    public DeviceChannel socket;

    public String target;

    /**
     * message type
     */
    public short messageType;

    /**
     * message flags
     */
    public short messageFlags;

    /**
     * request id
     */
    public int requestId;

    /**
     * request报文字节数组
     */
    public byte[] payload;

    /** 是否需要返回结果，默认 true */
    public boolean responseRequired = true;

    /** 是否已提交，默认false */
    public volatile boolean submitted;

    /** 请求超时 */
    public int timeout = DEFAULT_TIMEOUT;

    /** retries */
    public int retries = 1;

    /** responseListener */
    public ResponseListener responseListener;

    /** processor */
    public RequestProcessor processor;


    /**
     * Marks the request secured, since the field would otherwise default to false; the other
     * fields keep their initializer values.
     */
    public TransportRequest() {
        this.secured = true;
    }

    public TransportRequest(String target, short messageType, short messageFlags, byte[] payload) {
        this.target = target;
        this.messageType = messageType;
        this.messageFlags = messageFlags;
        this.payload = payload;
        this.timeout = DEFAULT_TIMEOUT;
        // Secured when the unsigned flags exceed 0x8000: flags 0x8001 give 32769 and are secured,
        // 0x8000 gives 32768 and is not; the mask stops negative shorts from comparing as
        // negative.
        this.secured = (messageFlags & 0xFFFF) > 0x8000;
        this.responseRequired = true;
        this.retries = 1;
    }

    public static ResponseListener getResponseListener(TransportRequest request) {
        return request.responseListener;
    }

    public static TransportResult toResultFor(TransportRequest request, Throwable throwable) {
        return toResult(throwable);
    }

    /**
     * Maps a failure to an error code by type, checked in order: a TimeoutException from the reply
     * wait yields ERROR_TIMEOUT (3) with its message, which is null for the task's timeout, and
     * unknown types fall through to ERROR_SYSTEM with a prefixed message.
     */
    public static TransportResult toResult(Throwable throwable) {
        if (throwable instanceof IllegalArgumentException) {
            return new TransportResult(TransportResult.ERROR_ILLEGAL_ARGUMENT, throwable.getMessage(), null);
        } else if (throwable instanceof IOException) {
            return new TransportResult(TransportResult.ERROR_IO, throwable.getMessage(), null);
        } else if (throwable instanceof TimeoutException) {
            return new TransportResult(TransportResult.ERROR_TIMEOUT, throwable.getMessage(), null);
        } else if (throwable instanceof RequestException) {
            return new TransportResult(TransportResult.ERROR_REQUEST, throwable.getMessage(), null);
        } else if (throwable instanceof CancellationException) {
            return new TransportResult(TransportResult.ERROR_CANCELED, "Request canceled", null);
        }
        return new TransportResult(TransportResult.ERROR_SYSTEM, "System error:" + throwable.getMessage(), null);
    }

    /**
     * Blocks the caller until the task ends; returns null when nothing was sent or the future was
     * cancelled, and on failure maps the wrapped cause and stores the exception itself as data.
     */
    private TransportResult awaitResult() {
        if (future == null || future.isCancelled()) {
            return null;
        }
        try {
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
            final TransportResult result = toResult(e.getCause());
            result.setData(e);
            return result;
        }
    }

    /**
     * The listener is cleared before cancelling so done, which checks it, delivers no result for a
     * cancelled request.
     */
    private void cancelFuture() {
        if (future != null) {
            responseListener = null;
            future.cancel(true);
        }
    }

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (TransportRequest.class) {
                // Pool size is twice the processor count plus one; with 4 processors that is 9
                // daemon threads.
                int nThreads = Runtime.getRuntime().availableProcessors() * 2 + 1;
                executor = Executors.newFixedThreadPool(nThreads, new RequestThreadFactory());
            }
        }
        return executor;
    }

    public final DeviceChannel getSocket() {
        return this.socket;
    }

    public final TransportRequest setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    public final TransportRequest setSocket(DeviceChannel socket) {
        this.socket = socket;
        return this;
    }

    public final TransportRequest setProcessor(RequestProcessor processor) {
        this.processor = processor;
        return this;
    }

    public final TransportRequest setTarget(String target) {
        this.target = target;
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public final TransportRequest setMessageFlags(short messageType) {
        this.messageFlags = messageType;
        return this;
    }

    public final TransportRequest setSecured(boolean secured) {
        this.secured = secured;
        return this;
    }

    public final TransportRequest setPayload(byte[] payload) {
        this.payload = payload;
        return this;
    }

    public final void send(ExecutorService executorService, ResponseListener responseListener) {
        // A second call throws IllegalStateException, so each request object runs at most once.
        if (submitted) {
            throw new IllegalStateException("Request has been submit!");
        }
        submitted = true;
        // The id is fixed here at send time, and SendTask uses it both to build the datagram and
        // to match the reply.
        requestId = WifiDatagram.nextSequence();
        this.responseListener = responseListener;
        final SendTask task = new SendTask(this);
        //设置超时时间
        task.setTimeout(timeout);
        RequestFuture future = new RequestFuture(task);
        TransportRequest.getExecutor().execute(future);
        this.future = future;
    }

    public final TransportRequest setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public final TransportRequest setMessageType(short messageType) {
        this.messageType = messageType;
        return this;
    }

    public final TransportRequest setResponseRequired(boolean required) {
        this.responseRequired = required;
        return this;
    }

    public final String getTarget() {
        return this.target;
    }

    public final short getMessageType() {
        return this.messageType;
    }

    public final short getMessageFlags() {
        return this.messageFlags;
    }

    public final int getRequestId() {
        return this.requestId;
    }

    public final byte[] getPayload() {
        return this.payload;
    }

    public final boolean isResponseRequired() {
        return this.responseRequired;
    }

    public final int getRetries() {
        return this.retries;
    }

    public final boolean isSecured() {
        return this.secured;
    }

    public final RequestProcessor getProcessor() {
        return this.processor;
    }

    /**
     * FutureTask around a SendTask whose done hook delivers the result to the owner's listener on
     * the completing thread.
     */
    public final class RequestFuture extends FutureTask<TransportResult> {

        public TransportRequest owner;
        public final SendTask task;

        public RequestFuture(SendTask task) {
            super(task);
            this.owner = TransportRequest.this;
            this.task = task;
        }

        @Override
        public final boolean cancel(boolean mayInterruptIfRunning) {
            final SendTask task = this.task;
            if (task != null) {
                task.cancel();
            }
            return super.cancel(true);
        }

        @Override
        public final void done() {
            if (isCancelled() || TransportRequest.getResponseListener(owner) == null) {
                return;
            }
            TransportResult result;
            try {
                result = get();
            } catch (Exception e) {
                e.printStackTrace();
                final Throwable cause = e.getCause();
                result = TransportRequest.toResultFor(owner, cause);
                result.setData(e);
            }
            // Checked again because cancelFuture may clear the listener from another thread while
            // the result was being built.
            if (isCancelled() || TransportRequest.getResponseListener(owner) == null || result == null) {
                return;
            }
            ResponseListener responseListener = TransportRequest.getResponseListener(owner);
            if (responseListener != null) {
                responseListener.onResponse(result);
            }
        }

    }
}
