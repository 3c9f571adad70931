/*
 * Sends call-control signals and fetches unread SMS. Each sip method builds a CallSignalBean
 * through buildCallSignaling, which adds the saved account and current locale and sets that
 * action's message tag. The bean's text is then written through the NettyClient singleton. The
 * constructor also binds ConnectionService and keeps its instance once the binding reports back.
 * reqUnreadSms goes through NetRequestContract rather than the socket and hands the result to
 * MessageManager.
 */
package com.calriza.callsupad.netty;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calriza.callsupad.App;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.CallSignalBean;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.bean.res.ResSmsBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.MessageManager;
import com.calriza.callsupad.service.ConnectionService;
import com.calriza.callsupad.utils.LanguageUtils;
import com.calriza.callsupad.utils.LogUtils;

import java.util.List;

public class ConnectionClient {
    private static ConnectionClient instance;

    private ConnectionService connectionService;
    private final static String TAG = "ConnectionClient";

    /**
     * Lazily creates the single instance under the class lock; the first call also starts the
     * service binding.
     */
    public static ConnectionClient getInstance() {
        synchronized (ConnectionClient.class) {
            if (instance == null) {
                instance = new ConnectionClient();
            }
            return instance;
        }
    }


    private ConnectionClient() {
        Intent intent = new Intent(App.getInstance(), ConnectionService.class);
        // BIND_AUTO_CREATE starts ConnectionService if it is not running; binding uses the
        // application context, so it does not end with any one activity.
        App.getInstance().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            ConnectionService.ConnectionBinder binder = (ConnectionService.ConnectionBinder) service;
            // connectionService stays null until this callback runs, which happens asynchronously
            // after bindService.
            ConnectionClient.this.connectionService = binder.getConnectionService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    public void reqUnreadSms() {
        NetRequestContract.getInstance()
                .reqSms(new Back<List<ResSmsBean>>() {
                    @Override
                    public void onBack(ResponseBean<List<ResSmsBean>> responseBean) {
                        LogUtils.d(TAG, "reqUnreadSms back = " + responseBean);
                        // Only a code of 0 counts as success; any other code drops the response
                        // after the log line.
                        if (responseBean.getCode() == 0) {
                            List<ResSmsBean> data = responseBean.getData();

                            // handlerReceiveMessage takes an array, so the list is copied into
                            // one. An empty list yields an empty array.
                            ResSmsBean[] smsArray = new ResSmsBean[data.size()];
                            data.toArray(smsArray);

                            MessageManager.INSTANCE.handlerReceiveMessage(smsArray);
                        }
                    }
                });
    }

    /**
     * 拨号
     */
    public CallSignalBean sipCallOut(String caller, String callee,
                                     String callType, String isSip,
                                     String roomId, String direction, String callerNick) {
        String tag = TCPMsgType.sip_calling.getType();
        // The callee that is sent and returned carries the prefix "91"; for example, callee
        // "5551234" goes out as "915551234". The other sip methods send callee unchanged.
        callee = "91" + callee;
        CallSignalBean callSignalBean = buildCallSignaling(caller, callee, callType, isSip,
                roomId, direction, tag);
        callSignalBean.setCallerNick(callerNick);
        // sendMessage writes only while NettyClient holds a connected channel; the bean is
        // returned either way, so the caller keeps the signal it built.
        NettyClient.getInstance().sendMessage(callSignalBean.toString(), null);
        return callSignalBean;
    }

    /**
     * 接听电话
     */
    public void sipAnswerCall(String caller, String callee,
                               String callType, String isSip,
                               String roomId, String direction) {
        String tag = TCPMsgType.sip_connected.getType();
        CallSignalBean callSignalBean = buildCallSignaling(caller, callee, callType, isSip,
                roomId, direction, tag);
        NettyClient.getInstance().sendMessage(callSignalBean.toString(), null);
    }

    /**
     * 挂断电话
     */
    public void sipDisconnect(String caller, String callee,
                              String callType, String isSip,
                              String roomId, String direction) {
        String tag = TCPMsgType.sip_disconnected.getType();
        CallSignalBean callSignalBean = buildCallSignaling(caller, callee, callType, isSip,
                roomId, direction, tag);
        // Only the hang-up signal marks its event as "app".
        callSignalBean.setEvent("app");
        NettyClient.getInstance().sendMessage(callSignalBean.toString(), null);
    }

    /**
     * 主动取消拨号
     */
    public void sipCancel(String caller, String callee,
                          String callType, String isSip,
                          String roomId, String direction) {
        String tag = TCPMsgType.sip_cancel.getType();
        CallSignalBean callSignalBean = buildCallSignaling(caller, callee, callType, isSip,
                roomId, direction, tag);
        NettyClient.getInstance().sendMessage(callSignalBean.toString(), null);
    }

    /**
     * 发送DTMF信号
     */
    public void sipDtmf(String caller, String callee,
                        String callType, String isSip,
                        String roomId, String direction, String dtmf) {
        String tag = TCPMsgType.sip_dtmf.getType();
        CallSignalBean callSignalBean = buildCallSignaling(caller, callee, callType, isSip,
                roomId, direction, tag);
        // The digit travels in the dtmf field alongside the usual call fields.
        callSignalBean.setDtmf(dtmf);
        NettyClient.getInstance().sendMessage(callSignalBean.toString(), null);
    }

    /**
     * Shared by every sip method: copies the call fields, sets the message tag and locale, and
     * fills account fields from the saved account. With no saved account, appid, userid and sip
     * are left unset on the bean.
     */
    private CallSignalBean buildCallSignaling(String caller, String callee,
                                              String callType, String isSip,
                                              String roomId, String direction, String msgtag) {
        AccountBean accountBean = AccountManage.getInstance().getSavedAccount();
        CallSignalBean callSignalBean = new CallSignalBean();
        callSignalBean.setCaller(caller);
        callSignalBean.setCallee(callee);
        callSignalBean.setCallType(callType);
        callSignalBean.setIsSip(isSip);
        callSignalBean.setRoomID(roomId);
        callSignalBean.setDirection(direction);
        callSignalBean.setMsgtag(msgtag);
        callSignalBean.setLanguage(LanguageUtils.getCurrentLocaleStr());
        if (accountBean != null) {
            callSignalBean.setAppid(accountBean.getAppId());
            // Turns the account id into text by string concatenation, so 42 becomes "42".
            callSignalBean.setUserid(accountBean.getId() + "");
            callSignalBean.setSip(accountBean.getSip());
        }
        return callSignalBean;
    }
}
