package com.drarezo.im.api.utils;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

/** Sets up the pipeline of the IM socket (ImSocketClient fills in initChannel). */
public abstract class ImChannelInitializer extends ChannelInitializer<SocketChannel> {
    @Override
    public abstract void initChannel(SocketChannel socketChannel);
}
