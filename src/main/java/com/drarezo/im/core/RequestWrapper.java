/*
 * Turns a sent frame into a blocking call. Each call registers a one-slot queue under its sq in a
 * shared static map, sends the bytes through the chat manager, and waits up to TIMEOUT_SECONDS.
 * During that wait dispatchResponse, which ResponseHandler calls for every incoming response,
 * places the matching reply in the queue. execute returns the raw ImResponse, and executeAs parses
 * its data into a given class. Both throw ImResponseException on send failure, timeout or an
 * unsuccessful reply, and both remove their own entry.
 */
package com.drarezo.im.core;

import com.google.gson.Gson;
import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.exception.ImSocketException;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.type.ImResponseCode;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.network.ImResponse;

import app.im.manager.ChatManagerAccessor;
import app.im.manager.LogManagerAccessor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * im request 对象 包含响应数据队列
 */
public class RequestWrapper {
    /**
     * How long execute and executeAs block waiting for a reply.
     */
    public static final int TIMEOUT_SECONDS = 30;
    public BaseInfo info;

    public byte[] data;

    /**
     * Keyed by sq and shared by every wrapper and thread. An entry lives while its call waits for
     * a reply.
     */
    public static final ConcurrentHashMap<Integer, TimeQueue> pendingQueues = new ConcurrentHashMap<>();

    public static void dispatchResponse(int sq, ImResponse imResponse) {
        TimeQueue queue = pendingQueues.get(sq);
        // A response whose sq has no waiting queue is dropped here, for example a push or a reply
        // that came after a timeout.
        if (queue != null && queue.isActive()) {
            queue.offerResponse(imResponse);
        }
    }

    public static void clearPending() {
        // Waiters whose entries are cleared are not woken. They wait out the full timeout and then
        // fail with IM_1004.
        pendingQueues.clear();
    }

    /**
     * Compares cid and sid with each pending entry through ImTextUtils.equals. An entry removed
     * between keySet and get is skipped by the null check.
     */
    public boolean hasPendingSameSession() {
        for (int requestSq : pendingQueues.keySet()) {
            TimeQueue pendingRequest = pendingQueues.get(requestSq);
            if (pendingRequest != null
                    && ImTextUtils.equals(pendingRequest.info.getCid(), info.getCid())
                    && ImTextUtils.equals(pendingRequest.info.getSid(), info.getSid())) {
                return true;
            }
        }
        return false;
    }

    public RequestWrapper(BaseInfo info, byte[] data) {
        this.info = info;
        this.data = data;
    }

    public int getSq() {
        return this.info.getSq();
    }

    /**
     * 同步执行
     */
    public ImResponse execute() throws ImResponseException {
        TimeQueue timeQueue = new TimeQueue(info, data);
        // The queue is registered before sending so that a very fast reply cannot arrive before
        // anyone is waiting. If an entry already holds this sq, put replaces it with this call's
        // queue, and this call polls its own queue.
        pendingQueues.put(info.getSq(), timeQueue);
        try {
            ChatManagerAccessor.getChatManager().sendBytes(data);
        } catch (ImSocketException e) {
            ImResponse imResponse = new ImResponse(data, ImResponseCode.IM_1007);
            // The IM_1007 response built above is attached to the thrown exception so the caller
            // can read it.
            pendingQueues.remove(info.getSq(), timeQueue);
            ImResponseException responseException = new ImResponseException(imResponse.getErrorCode(), imResponse.getErrorMsg());
            responseException.setObject(imResponse);
            throw responseException;
        }

        ImResponse imResponse = null;
        try {
            // poll returns null after 30 seconds without a reply, and that null becomes an IM_1004
            // failure below.
            imResponse = timeQueue.responses.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogManagerAccessor.getLogManager().e(e);
            // On interrupt, the IM_1005 response becomes the result and goes through the same
            // checks below as a real reply.
            imResponse = new ImResponse(data, ImResponseCode.IM_1005);
            ImResponseException responseException = new ImResponseException(imResponse.getErrorCode(), imResponse.getErrorMsg());
            responseException.setObject(imResponse);
        } finally {
            // Runs on every path after a successful send: a reply came, the wait timed out, or the
            // thread was interrupted.
            pendingQueues.remove(info.getSq(), timeQueue);
        }

        // A reply that is not successful is thrown with the response attached, so callers can read
        // its code and data.
        if (imResponse != null && !imResponse.isSuccess()) {
            ImResponseException responseException = new ImResponseException(imResponse.getErrorCode(), imResponse.getErrorMsg());
            responseException.setObject(imResponse);
            throw responseException;
        }

        if (imResponse == null) {
            imResponse = new ImResponse(data, ImResponseCode.IM_1004);
            ImResponseException responseException = new ImResponseException(imResponse.getErrorCode(), imResponse.getErrorMsg());
            responseException.setObject(imResponse);
            throw responseException;
        }
        // Only this call's own entry is removed.
        pendingQueues.remove(info.getSq(), timeQueue);
        return imResponse;
    }


    /**
     * Same flow as execute, but the send sits inside the outer try, so its finally also removes
     * the entry after a socket failure.
     */
    public <T> T executeAs(Class<T> clazz) throws ImResponseException {
        TimeQueue timeQueue = new TimeQueue(info, data);
        pendingQueues.put(info.getSq(), timeQueue);
        ImResponse imResponse = null;
        try {
            try {
                ChatManagerAccessor.getChatManager().sendBytes(data);
            } catch (ImSocketException e) {
                imResponse = new ImResponse(data, ImResponseCode.IM_1007);
                ImResponseException responseException = new ImResponseException(imResponse.getErrorCode(), imResponse.getErrorMsg());
                responseException.setObject(imResponse);
                throw responseException;
            }
            imResponse = timeQueue.responses.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogManagerAccessor.getLogManager().e(e);
            imResponse = new ImResponse(data, ImResponseCode.IM_1005);
            ImResponseException responseException = new ImResponseException(imResponse.getErrorCode(), imResponse.getErrorMsg());
            responseException.setObject(imResponse);
        } finally {
            pendingQueues.remove(info.getSq(), timeQueue);
        }

        if (null == imResponse) {
            // Unlike execute, a timeout here throws IM_1004 without attaching a response object.
            throw new ImResponseException(ImResponseCode.IM_1004.getCode(), ImResponseCode.IM_1004.getMsg());
        }

        if (!imResponse.isSuccess()) {
            ImResponseException responseException = new ImResponseException(imResponse.getErrorCode(), imResponse.getErrorMsg());
            responseException.setObject(imResponse);
            throw responseException;
        }

        // A Gson parse failure propagates unchecked, and the finally has already removed the
        // entry.
        T t = new Gson().fromJson(imResponse.getData(), clazz);
        pendingQueues.remove(info.getSq(), timeQueue);
        return t;
    }


    /**
     * Holds one pending call's request info, bytes and a one-slot reply queue. As an inner class
     * it also keeps a reference to the RequestWrapper that made it.
     */
    public class TimeQueue {

        public BaseInfo info;
        public long createdAt;
        public byte[] data;

        private TimeQueue(BaseInfo info, byte[] data) {
            this.info = info;
            // Capacity is one. add on a full queue throws IllegalStateException, which
            // offerResponse catches and logs, so a second reply with the same sq is dropped.
            responses = new LinkedBlockingQueue<ImResponse>(1);
            createdAt = System.currentTimeMillis();
            this.data = data;
        }

        public LinkedBlockingQueue<ImResponse> responses;

        private boolean isActive() {
            // Both fields are set in the constructor, so a constructed queue reports active.
            return responses != null && createdAt > 0;
        }

        private void offerResponse(ImResponse resp) {
            try {
                if (resp == null) {
                    // A null response is replaced by an IM_1004 response, so the waiter wakes at
                    // once instead of waiting out the timeout.
                    resp = new ImResponse(data, ImResponseCode.IM_1004);
                }
                responses.add(resp);
            } catch (Exception e) {
                LogManagerAccessor.getLogManager().e(e);
            }
        }

    }
}
