/*
 * Handles the IM connection's lifecycle and incoming frames. When the channel opens, it sends the
 * login bytes built by ImRequest. When it closes, it clears the decoder's partial-frame buffer so
 * stale bytes are not joined to a later connection's data. Each decoded frame is parsed into an
 * ImResponse on ImConnect's executor rather than the I/O thread. Heartbeat requests get a
 * heartbeat reply, negotiate requests get a negotiate reply, and JSON frames go to
 * ResponseHandler. An all-idle event closes the channel, while reader-idle and writer-idle events
 * are only logged in debug mode.
 */
package com.drarezo.im.network;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.core.ImConnect;
import com.drarezo.im.core.ResponseHandler;
import com.drarezo.im.event.ImHeartbeatEvent;

import app.im.manager.LogManagerAccessor;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

import org.greenrobot.eventbus.EventBus;

public class ImClientMsgHandler extends SimpleChannelInboundHandler<byte[]> {

    /**
     * Options used to build the login bytes when the channel becomes active.
     */
    public MIMSdkOption mOption;

    /**
     * Decoder whose leftover bytes this handler clears when the channel goes inactive.
     */
    public ImByteArrayDecoder mDecoder;

    public ImClientMsgHandler(MIMSdkOption option, ImByteArrayDecoder decoder) {
        mOption = option;
        mDecoder = decoder;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        // Login is written as soon as the connection opens, before any frame from the server is
        // handled.
        byte[] bytes = ImRequest.prepareAuthInfo(mOption);
        ctx.writeAndFlush(bytes);
        LogManagerAccessor.getLogManager().d("IM send byte size(login):" + bytes.length);
        if (MIMClient.isDebug()) {
            LogManagerAccessor.getLogManager().d("ImSocketClient#ImClientMsgHandler channelActive ThreadName: %s", Thread.currentThread().getName());
        }
    }


    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        if (MIMClient.isDebug()) {
            LogManagerAccessor.getLogManager().e("ImSocketClient#ImClientMsgHandler channelInactive ThreadName: %s", Thread.currentThread().getName());
        }
        // Clears partial-frame bytes so that parsing on a new connection starts at a frame
        // boundary.
        mDecoder.reset();
        super.channelInactive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // The superclass call comes first and dispatches byte[] messages to messageReceived; the
        // log that follows is debug-only.
        super.channelRead(ctx, msg);
        if (MIMClient.isDebug()) {
            if (MIMClient.getCommand().isHeartBeatOpen()) {
                LogManagerAccessor.getLogManager().d("ImSocketClient#ImClientMsgHandler channelRead ThreadName: %s", Thread.currentThread().getName());
            }
        }
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        super.channelReadComplete(ctx);
        if (MIMClient.isDebug()) {
            if (MIMClient.getCommand().isHeartBeatOpen()) {
                LogManagerAccessor.getLogManager().d("ImSocketClient#ImClientMsgHandler channelReadComplete ThreadName: %s", Thread.currentThread().getName());
            }
        }
    }

    @Override
    public void disconnect(ChannelHandlerContext ctx, ChannelPromise future) throws Exception {
        super.disconnect(ctx, future);
        if (MIMClient.isDebug()) {
            LogManagerAccessor.getLogManager().e("ImSocketClient#ImClientMsgHandler disconnect ThreadName: %s", Thread.currentThread().getName());
        }
    }

    /**
     * 异常退出
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        if (MIMClient.isDebug()) {
            LogManagerAccessor.getLogManager().e("ImSocketClient#ImClientMsgHandler exceptionCaught ThreadName: %s", cause.getLocalizedMessage());
        }
        cause.printStackTrace();
        // Closing the channel fires channelInactive, which resets the decoder's buffered bytes.
        ctx.close();
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (MIMClient.isDebug()) {
            LogManagerAccessor.getLogManager().d("ImSocketClient#userEventTriggered " + evt.getClass());
        }
        // Idle events are handled here and not passed on; every other event goes to the next
        // handler unchanged.
        if (IdleStateEvent.class.isAssignableFrom(evt.getClass())) {
            IdleStateEvent e = (IdleStateEvent) evt;
            // The connection state is read only to include it in the debug logs.
            boolean isConnected = ImSocketClient.getInstance().isConnected();
            switch (e.state()) {
                case READER_IDLE:
                    if (MIMClient.isDebug()) {
                        LogManagerAccessor.getLogManager().d("ImSocketClient# read idle 40s isConnected:" + isConnected);
                    }
                    break;
                case WRITER_IDLE:
                    if (MIMClient.isDebug()) {
                        LogManagerAccessor.getLogManager().d("ImSocketClient# write idle 50s isConnected:" + isConnected);
                    }
                    break;
                case ALL_IDLE:
                    if (MIMClient.isDebug()) {
                        LogManagerAccessor.getLogManager().d("ImSocketClient# all idle 100s isConnected:" + isConnected);
                    }
                    // Only the all-idle case acts: it closes the channel, which leads to
                    // channelInactive and the decoder reset.
                    ctx.close();
                    break;
            }
        } else {
            super.userEventTriggered(ctx,evt);
        }
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, byte[] msg) throws Exception {
        if (MIMClient.isDebug()) {
            if (MIMClient.getCommand().isHeartBeatOpen()) {
                LogManagerAccessor.getLogManager().d("ImSocketClient#ImClientMsgHandler messageReceived ThreadName: %s", Thread.currentThread().getName());
            }
        }
        if (msg != null) {
            if (msg.length > 0) {
                // Null or empty frames are dropped. So is any frame that arrives while the
                // executor is missing or shut down, with nothing logged.
                if (ImConnect.getInstance().getExecutor() != null && !ImConnect.getInstance().getExecutor().isShutdown()) {
                    // Parsing and handling run on ImConnect's executor. The captured ctx lets
                    // replies be written from that thread.
                    ImConnect.getInstance().getExecutor().execute(() -> {
                        try {
                            ImResponse response = new ImResponse(msg);
                            response.setCtx(ctx);
                            if (MIMClient.isDebug()) {
                                String threadName = Thread.currentThread().getName();
                                // Builds a comma-separated list of the frame's signed byte values
                                // for the logs; for example, bytes 1 and -2 become "1,-2".
                                StringBuilder builder = new StringBuilder();
                                for (byte b:msg) {
                                    builder.append(b).append(",");
                                }
                                // Drops the trailing comma, which always exists because msg has at
                                // least one byte here.
                                String bytesLevel = builder.substring(0, builder.length() - 1);
                                switch (response.getType()) {
                                    case JSON:
                                    case JSON_ENCRYPT:
                                        LogManagerAccessor.getLogManager().v("Client receive: %s %s %s", response.getType().name(), response.getRawDataObj(), threadName);
                                        break;
                                    case HEARTBEAT_REQ:
                                        // This post sits inside the debug branch, so
                                        // ImHeartbeatEvent is posted only when debug mode is on.
                                        EventBus.getDefault().post(new ImHeartbeatEvent());
                                        LogManagerAccessor.getLogManager().v("Client receive: HEARTBEAT_REQ: %s %s", bytesLevel, threadName);
                                        break;
                                    case HEARTBEAT_RSP:
                                        LogManagerAccessor.getLogManager().v("Client receive: HEARTBEAT_RSP: %s %s", bytesLevel, threadName);
                                        break;
                                    case NEGOTIATE_REQ:
                                        LogManagerAccessor.getLogManager().v("Client receive: NEGOTIATE_REQ: %s %s", bytesLevel, threadName);
                                        break;
                                    case NEGOTIATE_RSP:
                                        LogManagerAccessor.getLogManager().v("Client receive: NEGOTIATE_RSP: %s %s", bytesLevel, threadName);
                                        break;
                                    default:
                                        LogManagerAccessor.getLogManager().i("Client receive: other: %s %s", bytesLevel, threadName);
                                        break;
                                }
                            }
                            // Only heartbeat requests, negotiate requests and JSON frames trigger
                            // action; heartbeat and negotiate responses and PB frames are ignored.
                            switch (response.getType()) {
                                case HEARTBEAT_REQ:
                                    //心跳
                                    ctx.writeAndFlush(ImRequest.prepareHeartBeat());
                                    break;
                                case NEGOTIATE_REQ:
                                    //协商条件
                                    ctx.writeAndFlush(ImRequest.prepareneRspGotiate());
                                    break;
                                case JSON:
                                case JSON_ENCRYPT:
                                    ResponseHandler.handleResponse(response);
                                    break;

                                default:
                                    break;
                            }
                        } catch (Exception ignored) {
                            LogManagerAccessor.getLogManager().e(ignored);
                        }
                    });
                }
            }
        }
    }


}
