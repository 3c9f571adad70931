/*
 * Keeps one TCP connection to the server and reconnects it after it drops. connect hands the work
 * to an executor thread. connectServer builds a fresh Netty event loop and bootstrap, waits for
 * the connect, then blocks until the channel closes. Its finally block marks the failure and calls
 * reconnect, which sleeps on a new thread and calls connect again. The int connectStatus and the
 * isConnection flag are also updated by NettyClientHandler from channel events, and sendMessage
 * writes only while the status is SUCCESS.
 */
package com.calriza.callsupad.netty;

import com.calriza.callsupad.utils.LogUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class NettyClient {
    private static final String TAG = "NettyClient";

    /**
     * 当前连接状态
     */
    private int connectStatus = ConnectStatus.IDLE.getStatus();
    private static final int WHAT_RECONNECT_CODE = 1924;

    private Channel channel;
    private EventLoopGroup loopGroup;

    /**
     * 是否已连接，连接状态判断条件之一
     */
    private boolean isConnection = false;

    // 默认重连次数
    private static int maxReconnectCount = Integer.MAX_VALUE;

    // 重连间隔时间
    private long reconnectIntervalTime = 5000;

    private NettyListener nettyListener;

    /**
     * Holder idiom: the instance is built when getInstance first loads this class, and the JVM's
     * class initialization makes that thread-safe without locks.
     */
    private static class SingleTonHolder {
        private static NettyClient instance = new NettyClient();
    }

    public static NettyClient getInstance() {
        return SingleTonHolder.instance;
    }

    private NettyClient() {
    }

    /**
     * Returns at once; the connection is made on an executor thread.
     */
    public NettyClient connect(String host, int port) {
        // The caller learns the outcome only through connectStatus and the listener, since
        // connectServer can block for the whole life of the connection.
        ThreadExecutor.executeNormal(new Runnable() {
            @Override
            public void run() {
                connectServer(host, port);
            }
        });
        return this;
    }

    /**
     * 同步连接
     */
    private void connectServer(String host, int port) {
        // The monitor stays held until the channel closes, because closeFuture().sync() blocks
        // below. A later attempt's executor thread waits here until then.
        synchronized (this) {
            ChannelFuture channelFuture = null;
            // A live connection makes a new attempt a no-op, so repeated connect calls do not open
            // a second channel.
            if (connectStatus == ConnectStatus.SUCCESS.getStatus() ||
                    isConnection) {
                return;
            }
            connectStatus = ConnectStatus.CONNECTING.getStatus();
            // Each attempt gets its own single-thread event loop, which the finally block shuts
            // down whatever the outcome.
            loopGroup = new NioEventLoopGroup(1);
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(loopGroup)
                    .option(ChannelOption.SO_KEEPALIVE, true)
                    .option(ChannelOption.SO_BACKLOG, 128)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .channel(NioSocketChannel.class)
                    .handler(new NettyClientInitializer(nettyListener));
            try {
                // sync() waits for the connect attempt; on failure it rethrows the cause, so
                // control goes to catch and then finally.
                channelFuture = bootstrap.connect(host, port).addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture future) throws Exception {
                        if (future.isSuccess()) {
                            LogUtils.d(TAG, "连接成功");
                            connectStatus = ConnectStatus.SUCCESS.getStatus();
                            isConnection = true;
                            channel = future.channel();
                        } else {
                            LogUtils.d(TAG, "连接失败");
                            connectStatus = ConnectStatus.ERROR.getStatus();
                            isConnection = false;
                        }
                    }
                }).sync();
                // Blocks this thread until the channel closes, whether the server, disconnect or
                // an exception handler closes it.
                channelFuture.channel().closeFuture().sync();
                LogUtils.e(TAG, " 断开连接");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Unless disconnect() set ACTIVE_DISCONNECT, any end of the connection becomes
                // ERROR and is reported to the listener, which lets reconnect schedule a retry.
                // Example: a server-side close leaves SUCCESS, this turns it into ERROR, and
                // reconnect sleeps and connects again; after disconnect() the status stays
                // ACTIVE_DISCONNECT and reconnect does nothing.
                if (connectStatus != ConnectStatus.ACTIVE_DISCONNECT.getStatus()) {
                    setConnectStatus(ConnectStatus.ERROR.getStatus());
                }
                isConnection = false;
                // 关闭连接
                if (channelFuture != null) {
                    if (channelFuture.channel() != null && channelFuture.channel().isOpen()) {
                        channelFuture.channel().close();
                    }
                }
                loopGroup.shutdownGracefully();
                // 重连
                reconnect(host, port);
            }
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        LogUtils.e(TAG, "disconnect");
        // The status is set before closing, so the finally block in connectServer and the
        // handler's channelInactive both see ACTIVE_DISCONNECT and skip reconnecting.
        connectStatus = ConnectStatus.ACTIVE_DISCONNECT.getStatus();

        if (channel != null && channel.isOpen()) {
            channel.close();
        }
        if (loopGroup != null) {
            loopGroup.shutdownGracefully();
        }
    }


    /**
     * 重新连接
     */
    public void reconnect(final String host, final int port) {
        LogUtils.e(TAG, ("reconnect connectStatus = " + connectStatus));
        // Retries only after ERROR or PASSIVE_DISCONNECT; IDLE, CONNECTING, SUCCESS and
        // ACTIVE_DISCONNECT schedule nothing.
        if (connectStatus == ConnectStatus.ERROR.getStatus() ||
                connectStatus == ConnectStatus.PASSIVE_DISCONNECT.getStatus()) {
            // maxReconnectCount is static and each scheduled retry takes one from it;
            // setReconnectNum(3) would allow three more retries before none are scheduled.
            if (maxReconnectCount > 0) {
                --maxReconnectCount;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sleeps reconnectIntervalTime milliseconds, 5000 by default, on its
                            // own thread so the calling thread is not held up.
                            Thread.sleep(reconnectIntervalTime);
                            connect(host, port);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * 发送消息
     */
    public boolean sendMessage(String msg, ChannelFutureListener listener) {
        LogUtils.d(TAG, "发送的消息是:" + msg);
        // A message is written only with a channel from a successful connect and status SUCCESS;
        // otherwise nothing is sent and false is returned.
        boolean connected = channel != null
                && connectStatus == ConnectStatus.SUCCESS.getStatus();
        if (connected) {
            // Each message is terminated by a newline, as the handler's login and heartbeat
            // strings are too.
            msg += "\n";
            if (listener == null) {
                channel.writeAndFlush(msg).addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture future) throws Exception {
                        if (future.isSuccess()) {
                            LogUtils.d(TAG, "发送成功:");
                        } else {
                            LogUtils.d(TAG, "发送失败:");
                        }
                    }
                });
            } else {
                channel.writeAndFlush(msg).addListener(listener);
            }
        }
        return connected;
    }

    /**
     * 配置重连次数
     */
    public void setReconnectNum(int reconnectNum) {
        NettyClient.maxReconnectCount = reconnectNum;
    }

    /**
     * 配置重连间隔时间
     */
    public void setReconnectIntervalTime(long reconnectIntervalTime) {
        this.reconnectIntervalTime = reconnectIntervalTime;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    /**
     * Also notifies nettyListener, so setListener must have been called before any status change
     * goes through here.
     */
    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
        nettyListener.onConnectChanged(connectStatus);
    }

    /**
     * 是否连接状态
     */
    public boolean isConnected() {
        // Looks only at the status code, not at the isConnection flag.
        return connectStatus == ConnectStatus.SUCCESS.getStatus();
    }


    public void setConnection(boolean connection) {
        isConnection = connection;
    }

    /**
     * 设置消息回调
     */
    public void setListener(NettyListener nettyListener) {
        this.nettyListener = nettyListener;
    }

}
