/*
 * Handles events on the socket channel and feeds them back into the NettyClient singleton and the
 * listener. When the channel becomes active, it marks the client connected and sends a login
 * message built from the saved account. Writer-idle events trigger heartbeats, and each incoming
 * string goes to the listener. When the channel goes inactive or throws, it asks NettyClient to
 * reconnect to the saved account's host and port, unless the client was disconnected on purpose or
 * no account is logged in.
 */
package com.calriza.callsupad.netty;

import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.req.SHearbeatBean;
import com.calriza.callsupad.bean.req.SLoginBean;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.utils.DeviceUtils;
import com.calriza.callsupad.utils.LogUtils;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

public class NettyClientHandler extends SimpleChannelInboundHandler<String> {

    private static final String TAG = "NettyClientHandler";
    private final NettyListener listener;

    public NettyClientHandler(NettyListener listener) {
        this.listener = listener;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        LogUtils.d(TAG, "channelActive");
        // 连接状态
        NettyClient.getInstance().setConnectStatus(ConnectStatus.SUCCESS.getStatus());
        NettyClient.getInstance().setConnection(true);
        listener.onConnectChanged(ConnectStatus.SUCCESS.getStatus());
        this.sendLoginData(ctx);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleState state = ((IdleStateEvent) evt).state();
            // Only a writer-idle event sends a heartbeat; reader-idle and all-idle events, and any
            // other user event, are ignored.
            if (state == IdleState.WRITER_IDLE) {
                // 在规定时间内没有向服务端发生写事件
                // 发送心跳包
                this.sendHeartbeat(ctx);
            }
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        LogUtils.d(TAG, "channelInactive");

        NettyClient.getInstance().setConnection(false);
        // After disconnect() the status is ACTIVE_DISCONNECT, so a deliberate close does not
        // trigger a reconnect.
        if (NettyClient.getInstance().getConnectStatus() != ConnectStatus.ACTIVE_DISCONNECT.getStatus()) {
            this.reconnect();
        }
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, String msg) throws Exception {
        // Each inbound String message is passed as is to the listener, on the event-loop thread.
        listener.onMessageResponse(msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        LogUtils.d(TAG, "exceptionCaught");
        cause.printStackTrace();
        // Closing the channel ends the closeFuture wait in NettyClient.connectServer; the retry
        // goes through NettyClient.reconnect, which acts only while its stored status is ERROR or
        // PASSIVE_DISCONNECT.
        ctx.close();
        listener.onConnectChanged(ConnectStatus.ERROR.getStatus());
        this.reconnect();
    }

    private void sendLoginData(final ChannelHandlerContext ctx) {
        // Without a logged-in account the connection is dropped; disconnect() marks
        // ACTIVE_DISCONNECT, so the following channelInactive does not reconnect.
        if (!AccountManage.getInstance().isLogin()) {
            LogUtils.d(TAG, "sendLoginData account is not login");
            NettyClient.getInstance().disconnect();
            return;
        }
        AccountBean accountBean = AccountManage.getInstance().getSavedAccount();
        if (NettyClient.getInstance().getConnectStatus() == ConnectStatus.SUCCESS.getStatus() ||
                NettyClient.getInstance().isConnected()) {
            SLoginBean sLoginBean = new SLoginBean();
            sLoginBean.setMsgtag(TCPMsgType.login.getType());
            // The message id is the current time in milliseconds, as text.
            sLoginBean.setMsgid(System.currentTimeMillis() + "");
            sLoginBean.setUserId(accountBean.getId());
            sLoginBean.setAppId(accountBean.getAppId());
            sLoginBean.setDeviceId(DeviceUtils.getDeviceId());
            sLoginBean.setIso(accountBean.getIso());
            sLoginBean.setPk("com.calriza.callsupad");
            sLoginBean.setPlatform("android");
            sLoginBean.setVersion("1.1.7");
            sLoginBean.setVersionCode(25);
            sLoginBean.setToken(accountBean.getToken());
            sLoginBean.setSip(accountBean.getSip());
            // A newline terminates the message, matching sendMessage.
            String loginStr = sLoginBean.toString() + "\n";
            ctx.channel().writeAndFlush(loginStr).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    // 登录消息含有 token，不写入日志
                    LogUtils.d(TAG, "发送登录 Success :" + future.isSuccess());
                }
            });
        }
    }

    private void sendHeartbeat(final ChannelHandlerContext ctx) {
        if (NettyClient.getInstance().getConnectStatus() == ConnectStatus.SUCCESS.getStatus() ||
                NettyClient.getInstance().isConnected()) {
            SHearbeatBean sHearbeatBean = new SHearbeatBean();
            sHearbeatBean.setMsgtag(TCPMsgType.hb.getType());
            sHearbeatBean.setMsgid(System.currentTimeMillis() + "");
            String sHearbeatStr = sHearbeatBean.toString() + "\n";
            ctx.channel().writeAndFlush(sHearbeatStr).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    LogUtils.d(TAG, "发送心跳 Success :" + future.isSuccess() + " :" + sHearbeatStr);
                }
            });
        }

    }

    private void reconnect() {
        if (!AccountManage.getInstance().isLogin()) {
            LogUtils.d(TAG, "reconnect account not login");
            return;
        }
        AccountBean accountBean = AccountManage.getInstance().getSavedAccount();
        // The port is stored as text; a value that is not a number makes parseInt throw
        // NumberFormatException here.
        int port = Integer.parseInt(accountBean.getImTcpPort());
        NettyClient.getInstance().reconnect(accountBean.getImIp(), port);
    }
}
