/*
 * Runs the startup chain before the app proper: it starts the background connection service, signs
 * up or signs in, fetches ad data, checks a minimum version, then routes the user. Each step
 * starts the next from its network callback. A failed step goes on only when a saved account or
 * cached ad data exists; otherwise it shows the server message and stops. The version reply is
 * handled on the UI thread, and the final move to the guide or main screen goes through a
 * main-looper Handler and finishes this screen.
 */
package com.calriza.callsupad.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseActivity;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.bean.res.ResAdsBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.custom.DialogForceUpdate;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.helper.SplashAdHelper;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.MessageManager;
import com.calriza.callsupad.service.ConnectionService;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.SPUtils;
import com.calriza.callsupad.utils.ToastUtil;

/**
 * <p> 导航页 </p>
 */
public class SplashActivity extends BaseActivity {


    private TextView tvVersion;
    /**
     * 前往主页的code
     */
    private static final int WHAT_TO_MAIN_CODE = 10;
    /**
     * 前往引导注册登录页的code
     */
    private static final int WHAT_TO_GUIDE_CODE = 11;
    /**
     * Bound to the main looper, so navigation runs on the UI thread whichever thread sends the
     * message; the what code picks the target and any other code is ignored.
     */
    private Handler splashHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_TO_MAIN_CODE) {
                toMainActivity();
            } else if (msg.what == WHAT_TO_GUIDE_CODE) {
                toGuideActivity();
            }
        }
    };

    @Override
    public void initialize() {
        tvVersion = findViewById(R.id.tv_version);
        String versionFormat = getResources().getString(R.string.str_version);
        // The version shown is a fixed string formatted into the str_version resource, not read
        // from the installed package.
        String content = String.format(versionFormat, "1.1.7");
        tvVersion.setText(content);
        //先启动服务
        startConnectionService(this);
        //先登录
        signUpOrSignIn();
    }

    /**
     * 请求注册/登录
     */
    private void signUpOrSignIn() {
        // A null saved account means none exists yet, so it signs up; otherwise it signs in with
        // the saved sip and password, and both replies go to handlerLoginBack.
        AccountBean savedBean = AccountManage.getInstance().getSavedAccount();
        //没account 去注册
        if (null == savedBean) {
            NetRequestContract.getInstance().reqSignUp(new Back<AccountBean>() {
                @Override
                public void onBack(ResponseBean<AccountBean> bean) {
                    LogUtils.d("SplashActivity", "Sign up back = " + bean);
                    handlerLoginBack(bean);
                }
            });
        } else {
            //有account 去登录
            NetRequestContract.getInstance().reqSignIn(savedBean.getSip(), savedBean.getPassword(), new Back<AccountBean>() {
                @Override
                public void onBack(ResponseBean<AccountBean> bean) {
                    LogUtils.d("SplashActivity", "Sign in back = " + bean);
                    handlerLoginBack(bean);
                }
            });
        }

    }

    /**
     * 登录后的处理 成功的话，请求广告数据
     *
     * @param bean back
     */
    private void handlerLoginBack(ResponseBean<AccountBean> bean) {
        // Code 0 is success: the returned account replaces the saved one before going on. On
        // failure a previously saved account is enough to carry on; with none, the server message
        // is shown and the chain stops, leaving this screen open.
        if (bean.getCode() == 0) {
            AccountManage.getInstance().updateAccount(bean.getData());
            MessageManager.INSTANCE.createCustomerService();
            //请求广告数据
            reqAdsData();
        } else {
            if (null != AccountManage.getInstance().getSavedAccount()) {
                MessageManager.INSTANCE.createCustomerService();
                //请求广告数据
                reqAdsData();
            } else {
                ToastUtil.show(bean.getMsg());
            }
        }
    }


    /**
     * 请求广告数据
     */
    private void reqAdsData() {
        NetRequestContract.getInstance().reqAdData(new Back<ResAdsBean>() {
            @Override
            public void onBack(ResponseBean<ResAdsBean> bean) {
                LogUtils.d("SplashActivity", "reqAdsData back = " + bean);
                // Same pattern as login: fresh ad data is stored on success, cached data lets a
                // failed request go on, and with neither the chain stops with the server message;
                // loadAds later depends on this data.
                if (bean.getCode() == 0) {
                    AccountManage.getInstance().putAdData(bean.getData());
                    reqMinVersion();
                } else {
                    if (null != AccountManage.getInstance().getAdData()) {
                        reqMinVersion();
                    } else {
                        ToastUtil.show(bean.getMsg());
                    }

                }
            }
        });
    }

    /**
     * 检查更新
     */
    private void reqMinVersion() {
        NetRequestContract.getInstance().reqMinVersion(new Back<JSONObject>() {
            @Override
            public void onBack(final ResponseBean<JSONObject> backBean) {
                // The reply is moved to the UI thread because the next step may show a dialog or
                // build the ad helper.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerMinVersionBack(backBean);
                    }
                });
            }
        });
    }

    /**
     * 处理最小版本检查的回调
     *
     * @param bean 回调
     */
    private void handlerMinVersionBack(ResponseBean<JSONObject> bean) {
        // A null or failed reply counts as no update needed. With a good reply, a minVersion above
        // 25 shows the blocking dialog, so 26 blocks while 25 or lower goes on to the first-use
        // check.
        if (null != bean && bean.getCode() == 0) {
            JSONObject data = bean.getData();
            int minVersion = data.getInteger("minVersion");
            if (25 < minVersion) {
                showForceUpdateDialog();
            } else {
                handlerIsThereUser();
            }
        } else {
            handlerIsThereUser();
        }
    }

    /**
     * 强制升级dialog
     */
    private void showForceUpdateDialog() {
        DialogForceUpdate update = new DialogForceUpdate(mContext);
        // The update button opens the app listing through an ACTION_VIEW intent; nothing here
        // dismisses the dialog or moves on, so the startup chain ends at this dialog.
        update.setUpdateClickListener(new DialogForceUpdate.OnUpdateClickListener() {
            @Override
            public void onUpdate() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri url = Uri.parse("https://play.google.com/store/apps/details?id=com.calriza.callsupad");
                intent.setData(url);
                startActivity(intent);
            }
        });
        // The reply can arrive after the activity has begun finishing, and showing a dialog then
        // can fail, so it is skipped.
        if (!isFinishing()) {
            update.show();
        }
    }

    /**
     * 启动后台链接
     */
    private void startConnectionService(Context context) {
        Intent connectionService = new Intent(context, ConnectionService.class);
        // From Android O on, the service is started with startForegroundService, which requires
        // the service to call startForeground shortly after; older versions use a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(connectionService);
        } else {
            startService(connectionService);
        }
    }


    /**
     * 判断是否第一次使用
     */
    private void handlerIsThereUser() {
        // A missing key reads as true, so a fresh install counts as first use and goes to the
        // guide screen; this class only reads the key.
        boolean isFirstUser = SPUtils.getBoolean("key_first_user_app", true);
        if (isFirstUser) {
            //前往注册登陆页
            splashHandler.sendEmptyMessage(WHAT_TO_GUIDE_CODE);
        } else {
            loadAds();
        }
    }

    /**
     * 加载广告
     */
    private void loadAds() {
        // The ad data is present here because this method is reached only after reqAdsData stored
        // it or found it cached.
        ResAdsBean adsData = AccountManage.getInstance().getAdData();
        SplashAdHelper splashAdHelper = new SplashAdHelper(mContext, adsData.getStartAds(), new SplashAdHelper.OnSplashAdHelperListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onClose() {
                // The main screen opens only when the splash ad helper reports close; onShow does
                // nothing.
                splashHandler.sendEmptyMessage(WHAT_TO_MAIN_CODE);
            }
        });
        splashAdHelper.loadingAd();
    }


    /**
     * 导航页
     */
    private void toGuideActivity() {
        // finish() removes the splash from the back stack, so pressing back from the next screen
        // does not return here.
        startActivity(new Intent(mContext, GuideLoginActivity.class));
        finish();
    }

    /**
     * 首页
     */
    private void toMainActivity() {
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_splash;
    }
}
