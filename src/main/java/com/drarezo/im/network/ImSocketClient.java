/*
 * Keeps one Netty TCP connection to the IM message server and exposes it through a shared static
 * instance. connect builds a bootstrap with a new NIO event loop group and a pipeline of idle
 * detection, traffic handling, decoding, byte-array encoding and the message handler. It then
 * blocks the calling thread until the channel closes, and its finally block always calls close.
 * close tears down the channel and loop group, clears the fields and notifies the lifecycle
 * listeners. sendRequest writes straight to the channel while it is usable; otherwise it hands the
 * data to ImConnect. The status moves CONNECTING, then CONNECTED or CONNECT_FAILED.
 */
package com.drarezo.im.network;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.api.exception.ImSocketException;
import com.drarezo.im.api.listener.ImLifecycleListener;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ImChannelInitializer;
import com.drarezo.im.core.ImConnect;
import com.drarezo.im.core.ImListeners;
import com.drarezo.im.core.ImStatus;

import app.im.manager.LogManagerAccessor;
import app.im.manager.TrafficManagerAccessor;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayEncoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;

/**
 * IM消息连接管理者
 */
public class ImSocketClient {

    /**
     * Seconds handed to IdleStateHandler: an idle event fires after 40 s with no read, 60 s with
     * no write, or 100 s with neither.
     */
    public static final int READER_IDLE_TIME_SECONDS = 40;//读超时
    public static final int WRITER_IDLE_TIME_SECONDS = 60;//写超时
    public static final int ALL_IDLE_TIME_SECONDS = 100;//所有超时
    /**
     * Milliseconds, so a connect attempt gives up after 30 seconds.
     */
    public static final int CONNECT_TIME_OUT = 30000;//连接超时

    /**
     * Set only by connect after the attempt finishes and reset to null by close; isConnected and
     * sendRequest read it to reach the channel.
     */
    public ChannelFuture mFuture;
    public EventLoopGroup mLoopGroup;
    public MIMSdkOption mOption;
    /**
     * Returned by getInstance; the constructor is public, so other instances can still be created.
     */
    public static ImSocketClient socketClient = new ImSocketClient();

    public ImSocketClient() {
        LogManagerAccessor.getLogManager().d("--------------- ImSocketClient# init ----------------");
    }

    public static ImSocketClient getInstance() {
        return socketClient;
    }

    /**
     * The finally block clears the fields and notifies every ImLifecycleListener even when closing
     * the channel or shutting down the group throws. This keeps isConnected false from then on.
     */
    public void close() {
        try {
            if (mFuture != null) {
                mFuture.channel().close();
            }
            if (mLoopGroup != null) {
                mLoopGroup.shutdownGracefully();
            }
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        } finally {
            mFuture = null;
            mLoopGroup = null;
            mOption = null;
            //通知所有连接listeners
            ImListeners.newBuilder().ofType(ImLifecycleListener.class).build()
                    .forEach(listener -> listener.onCloseConnect());
        }
    }

    /**
     * Blocks twice: first until the connect attempt finishes, then until the channel closes. The
     * server host and port come from the MIMClient builder, not from option; option is only stored
     * and passed to the message handler. It always returns false.
     */
    public boolean connect(MIMSdkOption option) {
        LogManagerAccessor.getLogManager().i("ImSocketClient#connecting");
        try {
            mOption = option;
            ImStatus.getInstance().setStatusCode(StatusCode.CONNECTING);

            Bootstrap b = new Bootstrap();

            // Each call makes its own event loop group, which close shuts down when the call ends.
            mLoopGroup = new NioEventLoopGroup();
            final String imServer = MIMClient.getBuilder().msgServer;
            final int imPort = MIMClient.getBuilder().msgPort;

            b.group(mLoopGroup);
            b.channel(NioSocketChannel.class);
            //option
            b.option(ChannelOption.SO_KEEPALIVE, true);
            b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIME_OUT);//超时
            b.remoteAddress(new InetSocketAddress(imServer, imPort));
            // A resolver set on the builder replaces Netty's default address resolution.
            if (MIMClient.getBuilder().resolver != null) {
                b.resolver(MIMClient.getBuilder().resolver);
            }
            // Runs for each new channel, and the order of addLast matters. Inbound bytes pass idle
            // detection, the traffic handler and the decoder before reaching ImClientMsgHandler.
            // Outbound byte[] writes go through ByteArrayEncoder. The same decoder instance is
            // also handed to the message handler.
            b.handler(new ImChannelInitializer() {
                @Override
                public void initChannel(SocketChannel socketChannel) {
                    ChannelPipeline pipeline = socketChannel.pipeline();
                    ImByteArrayDecoder decoder = new ImByteArrayDecoder();
                    pipeline.addLast(new IdleStateHandler(READER_IDLE_TIME_SECONDS, WRITER_IDLE_TIME_SECONDS, ALL_IDLE_TIME_SECONDS));
                    pipeline.addLast(TrafficManagerAccessor.getTrafficManager().getHandler());
                    pipeline.addLast(decoder);
                    pipeline.addLast(new ByteArrayEncoder());
                    pipeline.addLast(new ImClientMsgHandler(option, decoder));
                }
            });

            // Runs on the event loop once the attempt ends. On failure it sets CONNECT_FAILED
            // unless the status is already LOGIN_FAILED or DISCONNECT, so those two states are not
            // overwritten.
            ChannelFutureListener channelFutureListener = new ChannelFutureListener() {
                public void operationComplete(ChannelFuture f) {
                    if (f.isSuccess()) {
                        ImListeners.newBuilder().ofType(ImLifecycleListener.class).build()
                                .forEach(listener -> listener.onConnectSuccess());
                        ImStatus.getInstance().setStatusCode(StatusCode.CONNECTED);
                        LogManagerAccessor.getLogManager().i("ImSocketClient# ChannelFutureListener connect successfully");
                    } else {
                        LogManagerAccessor.getLogManager().e("ImSocketClient# ChannelFutureListener connect failed");
                        if (MIMClient.getStatus() != StatusCode.LOGIN_FAILED
                                && MIMClient.getStatus() != StatusCode.DISCONNECT) {
                            ImStatus.getInstance().setStatusCode(StatusCode.CONNECT_FAILED);
                        }
                    }

                }
            };
            // sync() rethrows the cause of a failed connect, so a failed attempt goes to the catch
            // block and then to close.
            mFuture = b.connect().addListener(channelFutureListener).sync();

            if (mFuture.isSuccess()) {
                LogManagerAccessor.getLogManager().i("ImSocketClient#: Socket connect successfully immHost: " + option.toString());

            } else {
                LogManagerAccessor.getLogManager().i("ImSocketClient#: Socket connect failed immHost: " + option.toString());
            }
            // Wait until the connection is closed.
            mFuture.channel().closeFuture().sync();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Every exit path runs close, which nulls mOption and fires onCloseConnect.
            close();
            LogManagerAccessor.getLogManager().w("ImSocketClient#: Socket connect close " + Thread.currentThread().getName());
        }
        return false;
    }

    public MIMSdkOption getConnectOption() {
        return mOption;
    }

    /**
     * Both active and writable are required. A channel whose outbound buffer has passed Netty's
     * high-water mark counts as not connected, so sendRequest queues instead of writing.
     */
    public boolean isConnected() {
        if (mFuture != null) {
            Channel channel = mFuture.channel();
            if (channel != null && channel.isActive() && channel.isWritable()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 发送消息内部
     *
     * @param data data
     */
    public void sendRequest(byte[] data) {
        // When not connected, a missing ImConnect option means the SDK was never initialised, so
        // it throws. Otherwise the data is queued with ImConnect and a connection check is
        // requested.
        if (!isConnected()) {
            if (ImConnect.getInstance().getOption() == null) {
                // 需要初始化后才能使用
                throw new ImSocketException("ImSocketClient#sendRequest#channel is close!");
            } else {
                ImConnect.getInstance().enqueue(data);
                ImConnect.getInstance().checkConnection();
            }
        } else {
            // writeAndFlush is asynchronous, and its future is not checked here.
            mFuture.channel().writeAndFlush(data);
        }
    }

}
