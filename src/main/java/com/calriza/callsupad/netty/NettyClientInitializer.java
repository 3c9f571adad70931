/*
 * Builds the pipeline of each new socket channel. Inbound bytes are split into lines and decoded
 * to strings, outbound strings are encoded as UTF-8, and an idle timer feeds NettyClientHandler,
 * which receives both the decoded lines and the idle events.
 */
package com.calriza.callsupad.netty;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;

/**
 * One JSON object per line, UTF-8 both ways; a heartbeat goes out when nothing was written for
 * WRITER_IDLE_SECONDS.
 */
public class NettyClientInitializer extends ChannelInitializer<SocketChannel> {
    /**
     * The frame decoder rejects lines longer than 1 MiB instead of buffering them.
     */
    private static final int MAX_LINE_LENGTH = 1024 * 1024;
    private static final int WRITER_IDLE_SECONDS = 30;

    private final NettyListener listener;

    public NettyClientInitializer(NettyListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initChannel(SocketChannel ch) {
        // Order matters: framing must come before string decoding, and the handler sits last so it
        // sees whole strings and idle events.
        ch.pipeline()
                .addLast(new LineBasedFrameDecoder(MAX_LINE_LENGTH))
                .addLast(new StringDecoder(CharsetUtil.UTF_8))
                .addLast(new StringEncoder(CharsetUtil.UTF_8))
                .addLast(new IdleStateHandler(0, WRITER_IDLE_SECONDS, 0))
                .addLast(new NettyClientHandler(listener));
    }
}
