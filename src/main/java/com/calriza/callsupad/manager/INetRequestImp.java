/*
 * Sends each client request to the app's HTTP API and passes the raw reply text back through a
 * callback. Most methods build a JSON body, either from a request bean's toString or from a
 * fastjson JSONObject, and hand it with an endpoint path to RequestHelper. The response string
 * then goes to Back.backAndHandler, while transport failures go through handlerNetOnFailureBack as
 * code -10010 with a localized network-error message. The upload methods, reqRateData and
 * downloadFile skip RequestHelper and build their own OkHttpClient, so the uploads attach token,
 * language, deviceId and platform headers themselves. State read across methods is the static
 * baseUrl and the saved account from the AccountManage singleton, both read at call time. Calls
 * return before the reply arrives, so server results reach the caller only through the callbacks.
 */
package com.calriza.callsupad.manager;

import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.App;
import com.calriza.callsupad.Constants;
import com.calriza.callsupad.R;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.bean.req.ReqAccountInfoBean;
import com.calriza.callsupad.bean.req.ReqBCNumberBean;
import com.calriza.callsupad.bean.req.ReqBCPlanBean;
import com.calriza.callsupad.bean.req.ReqBuildOrderBean;
import com.calriza.callsupad.bean.req.ReqBuyPointSuiteBean;
import com.calriza.callsupad.bean.req.ReqChangePwdBean;
import com.calriza.callsupad.bean.req.ReqCheckInBean;
import com.calriza.callsupad.bean.req.ReqFeedbackBean;
import com.calriza.callsupad.bean.req.ReqForgetPwdBean;
import com.calriza.callsupad.bean.req.ReqFunctionNumBean;
import com.calriza.callsupad.bean.req.ReqMyNumberBean;
import com.calriza.callsupad.bean.req.ReqOrderRecordBean;
import com.calriza.callsupad.bean.req.ReqSetFunctionNumBean;
import com.calriza.callsupad.bean.req.ReqSetTransferBean;
import com.calriza.callsupad.bean.req.ReqSignInBean;
import com.calriza.callsupad.bean.req.ReqSignUpBean;
import com.calriza.callsupad.bean.req.ReqSmsSendBean;
import com.calriza.callsupad.bean.req.ReqUpdateFcmTokenBean;
import com.calriza.callsupad.bean.req.ReqUpdateNumBean;
import com.calriza.callsupad.bean.req.ReqUpdateReadBean;
import com.calriza.callsupad.bean.req.ReqVerifyOrderBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.db.DBOrderRecordBean;
import com.calriza.callsupad.domain.configuration.ConfigurationCenterKt;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.helper.BackFile;
import com.calriza.callsupad.helper.RequestHelper;
import com.calriza.callsupad.helper.UnprocessBack;
import com.calriza.callsupad.utils.DateUtils;
import com.calriza.callsupad.utils.DeviceUtils;
import com.calriza.callsupad.utils.FileUtils;
import com.calriza.callsupad.utils.LanguageUtils;
import com.calriza.callsupad.utils.LogExtKt;
import com.calriza.callsupad.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements NetRequestContract with one method per server operation and keeps no instance fields.
 * Each request is assembled from its arguments, the static baseUrl, device and locale helpers, and
 * the singleton's saved account at the moment of the call. Every method enqueues its work and
 * returns at once; none blocks waiting for the server.
 */
public class INetRequestImp extends NetRequestContract {

    /**
     * Root address produced by Constants.apiBase from the given default. The multipart upload
     * methods append their own paths to it. The custom hostname verifiers in this class test
     * whether a TLS host name occurs as a substring of this string before they consult the default
     * verifier.
     */
    public static final String baseUrl = Constants.apiBase("http://api.service.example/appApi/");


    /**
     * Registers the device with the server. The body carries the platform, package name, device
     * id, a hardcoded version name and an integer version code, and the country ISO that
     * DeviceUtils derives from the application context. No account fields are sent, so nothing
     * here depends on AccountManage.
     */
    @Override
    public void reqSignUp(final Back back) {
        ReqSignUpBean bean = new ReqSignUpBean();
        bean.setPlatform("android");
        bean.setPk("com.calriza.callsupad");
        bean.setDeviceId(DeviceUtils.getDeviceId());
        bean.setVersion("1.1.7");
        bean.setVersionCode(25);
        bean.setIso(DeviceUtils.getCountryIso(App.getInstance()));
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqSignUp reqStr = " + reqStr);
        // RequestHelper receives the path relative to the API root plus the serialized body and
        // runs the Callback once the call completes.
        new RequestHelper("user/signUp/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls onFailure only for transport problems such as no connection, a
                // timeout or a cancelled call; a server reply with an error status still arrives
                // in onResponse.
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it, so it can be consumed
                // only once per response. The HTTP status is not inspected here, so backAndHandler
                // receives error-status bodies as well and must interpret them from their content.
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Logs in with sip and password plus device id, package name, platform and version fields. The
     * debug line prints only the method name, not reqStr, so the password inside the body is not
     * written to the debug log.
     */
    @Override
    public void reqSignIn(String sip, String password, final Back back) {
        ReqSignInBean bean = new ReqSignInBean();
        bean.setDeviceId(DeviceUtils.getDeviceId());
        bean.setPk("com.calriza.callsupad");
        bean.setPlatform("android");
        bean.setVersion("1.1.7");
        bean.setVersionCode(25);
        bean.setSip(sip);
        bean.setPassword(password);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqSignIn");
        new RequestHelper("user/signIn/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Fetches the list of countries that offer numbers. This is the only call in the class that
     * uses the path-only RequestHelper constructor; the other body-less calls pass an empty string
     * instead.
     */
    @Override
    public void reqNumCountry(final Back back) {
        new RequestHelper("phoneNumber/countryList/").request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Asks for the state list of one country. The body is built ad hoc as a single-key JSON
     * object, for example iso "US" gives {"iso":"US"}.
     */
    @Override
    public void reqStateList(String iso, final Back back) {
        JSONObject object = new JSONObject();
        object.put("iso", iso);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqStateList reqStr = " + reqStr);
        new RequestHelper("phoneNumber/stateList/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Searches for available numbers in a country. Region, pattern and area code narrow the search
     * and size is passed through unchanged; the server decides how each filter is applied.
     */
    @Override
    public void reqNumber(String iso, String region, String pattern, String areaCode, int size, final Back back) {
        ReqBCNumberBean bean = new ReqBCNumberBean();
        bean.setIso(iso);
        bean.setRegion(region);
        bean.setSize(size);
        bean.setPattern(pattern);
        bean.setAreaCode(areaCode);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqNumber reqStr = " + reqStr);
        new RequestHelper("phoneNumber/getByIso/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Fetches the rental plans offered for the given country ISO; the caller's Back receives the
     * raw plan list.
     */
    @Override
    public void reqPlan(String iso, final Back back) {
        ReqBCPlanBean bean = new ReqBCPlanBean();
        bean.setIso(iso);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqNumber reqStr = " + reqStr);
        new RequestHelper("phoneNumber/getRentSuite/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Creates an order on the server and, without waiting for it, returns a local record of the
     * same purchase. Only price, currency, product id, order type, number, number ISO and suite id
     * go into the request; priceText and planName are used only in the returned record. The caller
     * receives the server's answer, including any order number it assigns, through back, and the
     * returned record carries none of it.
     */
    @Override
    public DBOrderRecordBean reqBuildOrder(Double price, String priceText, String currencyCode, String productId,
                                           int orderType, String phoneNumber, String phoneNumberIso, String suiteId,
                                           String planName, final Back back) {
        ReqBuildOrderBean bean = new ReqBuildOrderBean();
        bean.setPrice(price);
        bean.setCurrencyCode(currencyCode);
        bean.setProductId(productId);
        bean.setOrderType(orderType);
        bean.setPhoneNumber(phoneNumber);
        bean.setPhoneNumberIso(phoneNumberIso);
        bean.setSuiteId(suiteId);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqBuildOrder reqStr = " + reqStr);
        new RequestHelper("order/create/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
        // Runs right after the request is enqueued, so the record is returned while the create
        // call may still be in flight.
        DBOrderRecordBean bean2 = new DBOrderRecordBean();
        bean2.setOrderType(orderType);
        // The record leaves this method with status -1; nothing in this method ever sets another
        // value.
        bean2.setOrderStatus(-1);
        // Stamps the local wall-clock time as a string with a 24-hour clock and second precision,
        // in the order year, month, day, hours, minutes, seconds.
        bean2.setCreateTime(DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        bean2.setProductId(productId);
        bean2.setPriceText(priceText);
        bean2.setPrice(price);
        bean2.setCurrency(currencyCode);
        bean2.setPlanName(planName);
        bean2.setNumber(phoneNumber);
        bean2.setIso(phoneNumberIso);
        // When nobody is logged in, userSip stays at the bean's default, so the record is not
        // linked to any account.
        if (AccountManage.getInstance().isLogin()) {
            bean2.setUserSip(AccountManage.getInstance().getSavedAccount().getSip());
        }
        return bean2;
    }

    /**
     * Sends purchase details to the server for verification: product id, order number, purchase
     * token, environment, transaction id and package name. Both log lines print only orderNo, so
     * the purchase token and transaction id stay out of the logs.
     */
    @Override
    public void reqVerifyOrder(String productId, String orderNo, String purchaseToken, String environment, String transactionId, final Back back) {
        ReqVerifyOrderBean bean = new ReqVerifyOrderBean();
        bean.setProductId(productId);
        bean.setOrderNo(orderNo);
        bean.setPurchaseToken(purchaseToken);
        bean.setEnvironment(environment);
        bean.setTransactionId(transactionId);
        bean.setPk("com.calriza.callsupad");
        String reqStr = bean.toString();
        // The order number is written to the debug channel and to the error log alike, which keeps
        // it visible in builds that suppress debug output, depending on how each logger filters.
        LogExtKt.getXDebug("reqVerifyOrder orderNo = " + orderNo);
        LogUtils.e("reqVerifyOrder orderNo = " + orderNo);
        new RequestHelper("order/googlePayBuy/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });

    }


    /**
     * Lists the numbers owned by the account, filtered by the phoneNumber argument as the server
     * interprets it.
     */
    @Override
    public void reqMyNumber(String phoneNumber, final Back back) {
        ReqMyNumberBean bean = new ReqMyNumberBean();
        bean.setPhoneNumber(phoneNumber);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqVerifyOrder reqStr = " + reqStr);
        new RequestHelper("phoneNumber/list/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });

    }

    /**
     * Updates a number's nickname, mute flag and airplane-mode flag in one request, so every call
     * sends all three values, not only the changed one.
     */
    @Override
    public void reqUpdateNumData(long phoneNumberId, String nickname, int muteFlag, int airplaneModeFlag, final Back back) {
        ReqUpdateNumBean bean = new ReqUpdateNumBean();
        bean.setPhoneNumberId(phoneNumberId);
        // A null nickname is sent as an empty string, so the body always contains the nickname
        // key; for example null becomes "".
        bean.setNickname(nickname == null ? "" : nickname);
        bean.setMuteFlag(muteFlag);
        bean.setAriplaneModeFlag(airplaneModeFlag);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqUpdateNumData reqStr = " + reqStr);
        new RequestHelper("phoneNumber/update/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });

    }

    /**
     * Uploads one image file as multipart form data to upload/image/. The method cannot use
     * RequestHelper, which takes a string body, so it builds its own client and adds the auth and
     * locale headers by hand. Timeouts are 10 seconds to connect and 15 seconds each to read and
     * write.
     */
    @Override
    public void reqUploadHeader(final int type, String filePath, final Back back) {
        // The token header falls back to an empty string when there is no saved account or its
        // token is null, so the header is always present.
        String token = "";
        AccountBean bean = AccountManage.getInstance().getSavedAccount();
        if (bean != null && bean.getToken() != null) {
            token = bean.getToken();
        }
        final String language = LanguageUtils.getCurrentLocaleStr();
        final String deviceId = DeviceUtils.getDeviceId();
        // 设置超时时间
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);//设置连接超时时间
        builder.readTimeout(15, TimeUnit.SECONDS);//设置读取超时时间
        builder.writeTimeout(15, TimeUnit.SECONDS);//设置写的超时时间
        // The host name is checked against baseUrl by substring. A host found in baseUrl must
        // still pass the platform default verifier; any other host is rejected outright, so this
        // client can complete TLS only with the API host. This applies to HTTPS connections only.
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (baseUrl.contains(hostname)) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
                return false;
            }
        });
        OkHttpClient okHttpClient = builder.build();
        File file = new File(filePath);
        RequestBody body = RequestBody.create(MediaType.parse("image"), file);
        // 创建要上传文件的请求body
        MultipartBody requestBody = new MultipartBody
                .Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", filePath, body)
                .build();
        // 创建请求
        Request request = new Request.Builder()
                .url(baseUrl + "upload/image/")//上传服务器接口地址
                .post(requestBody)
                .addHeader("token", token)
                .addHeader("language", language)
                .addHeader("deviceId", deviceId)
                .addHeader("platform", "android")
                .build();
        // 发送请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }


    /**
     * Uploads several images in one multipart request to upload/images/ with a form field type set
     * to "2". Each Uri is first resolved to a file path. Timeouts are longer than for the single
     * image: 15 seconds to connect and 20 each to read and write. An empty list still sends a
     * request that contains only the type field.
     */
    @Override
    public void reqUploadImages(List<Uri> uris, final Back back) {
        String token = "";
        AccountBean bean = AccountManage.getInstance().getSavedAccount();
        if (bean != null && bean.getToken() != null) {
            token = bean.getToken();
        }
        JSONObject object = new JSONObject();
        object.put("type", 2);
        final String language = LanguageUtils.getCurrentLocaleStr();
        final String deviceId = DeviceUtils.getDeviceId();
        // 设置超时时间
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);//设置连接超时时间
        builder.readTimeout(20, TimeUnit.SECONDS);//设置读取超时时间
        builder.writeTimeout(20, TimeUnit.SECONDS);//设置写的超时时间
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (baseUrl.contains(hostname)) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
                return false;
            }
        });
        OkHttpClient okHttpClient = builder.build();
        List<File> files = new ArrayList<>();
        // Resolving every Uri before the body is built means each part reads from a plain File;
        // the order of uris is kept in the part order.
        for (Uri uri : uris) {
            String uriStr = FileUtils.getRealPathFromUri(uri);
            files.add(new File(uriStr));
        }
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM); // 明确设置为表单格式
        multipartBuilder.addFormDataPart("type", "2");
        // 添加文件流
        for (File file : files) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("image"), file);
            multipartBuilder.addFormDataPart("file", file.getName(), fileBody);
        }
        MultipartBody requestBody = multipartBuilder.build();
        // 创建请求
        Request request = new Request.Builder()
                .url(baseUrl + "upload/images/")//上传服务器接口地址
                .post(requestBody)
                .addHeader("token", token)
                .addHeader("language", language)
                .addHeader("deviceId", deviceId)
                .addHeader("platform", "android")
                .build();
        // 发送请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The caller is notified before the exception is written to the error log, so
                // logging cannot delay or block the failure callback.
                handlerNetOnFailureBack(back);
                LogUtils.e(e + "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Submits feedback text together with imagePaths, a single string the caller builds, plus
     * package, version and platform data. Here the version code is passed to its bean as the
     * string "25", whereas sign-up and sign-in pass it to their beans as an integer.
     */
    @Override
    public void reqFeedback(String content, String imagePaths, final Back back) {
        ReqFeedbackBean bean = new ReqFeedbackBean();
        bean.setContent(content);
        bean.setImagePaths(imagePaths);
        bean.setPk("com.calriza.callsupad");
        bean.setVersion("1.1.7");
        bean.setVersionCode("25");
        bean.setPlatform("android");
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqFeedback reqStr = " + reqStr);
        new RequestHelper("user/feedback/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Sends a text message from one of the account's numbers to another number. The message text
     * appears in the debug log because reqStr is logged in full.
     */
    @Override
    public void reqSmsSend(String fromNumber, String toNumber, String msg, final Back back) {
        ReqSmsSendBean bean = new ReqSmsSendBean();
        bean.setFromNumber(fromNumber);
        bean.setToNumber(toNumber);
        bean.setMsg(msg);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqSmsSend reqStr = " + reqStr);
        new RequestHelper("sms/send/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Pulls new messages. The body is an empty string, so the server identifies the account from
     * whatever RequestHelper adds to the request.
     */
    @Override
    public void reqSms(final Back back) {
        new RequestHelper("sms/pull/", "").request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Marks messages as read, with ids passed as one string in whatever list format the caller
     * prepared. back may be null: both callbacks check it, so a caller can mark messages read and
     * ignore the outcome.
     */
    @Override
    public void reqUpdateRead(String ids, final Back back) {
        ReqUpdateReadBean bean = new ReqUpdateReadBean();
        bean.setIds(ids);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqSmsSend reqStr = " + reqStr);
        new RequestHelper("sms/updateRead/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Registers the device's push messaging token with the server so it can address this
     * installation.
     */
    @Override
    public void reqUpdateFcmToken(String fcmToken, final Back back) {
        ReqUpdateFcmTokenBean bean = new ReqUpdateFcmTokenBean();
        bean.setFcmToken(fcmToken);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqSmsSend reqStr = " + reqStr);
        new RequestHelper("user/updateFcmToken/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Fetches call rate version information with an empty body; the caller's Back decides from the
     * reply whether it needs to fetch the rate data with reqRateData.
     */
    @Override
    public void reqRateVersion(final Back back) {
        new RequestHelper("call/rateVersion/", "").request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Downloads data from any absolute url with a plain GET and hands the raw text to an
     * UnprocessBack, bypassing backAndHandler. Only the read timeout is raised, to 60 seconds; the
     * other timeouts keep OkHttp defaults. Because the same verifier is installed, an HTTPS url
     * must name a host contained in baseUrl.
     */
    @Override
    public void reqRateData(String url, final UnprocessBack back) {
        // 设置超时时间
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60, TimeUnit.SECONDS);//设置读取超时时间
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (baseUrl.contains(hostname)) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
                return false;
            }
        });
        OkHttpClient okHttpClient = builder.build();
        // 创建请求
        Request request = new Request.Builder()
                .url(url)
                .build();
        // 发送请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure the method only logs; back is never called, so a caller
                // waiting for a result receives nothing.
                LogExtKt.getXDebug("reqRateData onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The full body is logged before it is delivered, so large rate tables appear
                // whole in the debug output.
                String responseStr = response.body().string();
                LogExtKt.getXDebug("reqRateData resStr = " + responseStr);
                back.onBack(responseStr);
            }
        });
    }

    /**
     * Lists the point packages that can be bought on this platform; only the platform goes in the
     * body.
     */
    @Override
    public void reqBuyPointSuite(final Back back) {
        ReqBuyPointSuiteBean bean = new ReqBuyPointSuiteBean();
        bean.setPlatform("android");
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqBuyPointSuite reqStr = " + reqStr);
        new RequestHelper("user/getBuyPointSuite/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Changes the password given the current and the new one. As with sign-in, the log line leaves
     * out reqStr so neither password reaches the debug log.
     */
    @Override
    public void reqChangePwd(String currentPassword, String newPassword, final Back back) {
        ReqChangePwdBean bean = new ReqChangePwdBean();
        bean.setCurrentPassword(currentPassword);
        bean.setNewPassword(newPassword);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqChangePwd");
        new RequestHelper("user/modifyPassword/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Performs the daily check-in with only the platform in the body; reqCheckInPoints is a
     * separate call that also sends the account credentials.
     */
    @Override
    public void reqCheckIn(final Back back) {
        ReqCheckInBean bean = new ReqCheckInBean();
        bean.setPlatform("android");
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqChangePwd reqStr = " + reqStr);
        new RequestHelper("user/checkin/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Adds to or changes an entry in a number list kept on the server. type selects the list,
     * setType the kind of change, id the existing entry and number the phone number. back may be
     * null, so callers can send a change and ignore the result.
     */
    @Override
    public void reqSetFunctionNum(int type, int setType, int id, String number, final Back back) {
        ReqSetFunctionNumBean bean = new ReqSetFunctionNumBean();
        bean.setType(type);
        bean.setSetType(setType);
        bean.setId(id);
        bean.setNumber(number);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqSetFunctionNum reqStr = " + reqStr);
        new RequestHelper("user/setNumberBlackList/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Reads the server's number list for one type, the same type value that reqSetFunctionNum
     * writes with.
     */
    @Override
    public void reqFunctionNum(int type, final Back back) {
        ReqFunctionNumBean bean = new ReqFunctionNumBean();
        bean.setType(type);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqSetFunctionNum reqStr = " + reqStr);
        new RequestHelper("user/numberBlackList/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Fetches the outbound calling plans for a number. Here phoneNumberId is a String, so it is
     * serialized as a quoted JSON string, for example "42"; the transfer and voicemail methods
     * send a long, which becomes the bare number 42.
     */
    @Override
    public void reqOutboundSuite(String phoneNumberId, final Back back) {
        JSONObject object = new JSONObject();
        object.put("phoneNumberId", phoneNumberId);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqOutboundSuite reqStr = " + reqStr);
        new RequestHelper("phoneNumber/getOutboundSuite/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Reads the account's point balance with an empty body.
     */
    @Override
    public void reqTotalPoints(final Back back) {
        new RequestHelper("user/totalPoints/", "").request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Fetches account details, sending the device id and platform so the server can match this
     * device.
     */
    @Override
    public void reqAccountInfo(final Back back) {
        ReqAccountInfoBean bean = new ReqAccountInfoBean();
        bean.setDeviceId(DeviceUtils.getDeviceId());
        bean.setPlatform("android");
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqAccountInfo reqStr = " + reqStr);
        new RequestHelper("user/getInfo/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Starts password recovery for an email address. reqSendCaptcha posts to the same path with
     * phone and iso added.
     */
    @Override
    public void reqForgetPassword(String email, final Back back) {
        ReqForgetPwdBean bean = new ReqForgetPwdBean();
        bean.setEmail(email);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqForgetPassword reqStr = " + reqStr);
        new RequestHelper("user/forgetPassword/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Queries order records; orderNo is sent as given, and the server decides what an empty or
     * null value selects.
     */
    @Override
    public void reqOrderRecord(String orderNo, final Back back) {
        ReqOrderRecordBean bean = new ReqOrderRecordBean();
        bean.setOrderNo(orderNo);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqOrderRecord reqStr = " + reqStr);
        new RequestHelper("order/list/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Deletes an order record by number, using the same request bean as reqOrderRecord. back may
     * be null for a deletion whose result the caller ignores.
     */
    @Override
    public void reqDeleteOrderRecord(String orderNo, final Back back) {
        ReqOrderRecordBean bean = new ReqOrderRecordBean();
        bean.setOrderNo(orderNo);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqDeleteOrderRecord reqStr = " + reqStr);
        new RequestHelper("order/delete/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Asks for the minimum supported app version on this platform. The caller's Back compares the
     * reply with the installed version.
     */
    @Override
    public void reqMinVersion(final Back back) {
        JSONObject object = new JSONObject();
        object.put("platform", "android");
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqDeleteOrderRecord reqStr = " + reqStr);
        new RequestHelper("user/minVersion/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Fetches notices for this platform newer than lastTime, which is passed through as a string
     * exactly as the caller formatted it.
     */
    @Override
    public void reqNotice(String lastTime, final Back back) {
        JSONObject object = new JSONObject();
        object.put("platform", "android");
        object.put("lastTime", lastTime);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqDeleteOrderRecord reqStr = " + reqStr);
        new RequestHelper("user/getNotice/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Reads the call-forwarding target of a number, identified by its numeric id.
     */
    @Override
    public void reqGetTransferNumber(long phoneNumberId, final Back back) {
        JSONObject object = new JSONObject();
        object.put("phoneNumberId", phoneNumberId);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqGetTransferNumber reqStr = " + reqStr);
        new RequestHelper("phoneNumber/getTransferNumber/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Turns call forwarding on or off for a number and sets the target. The transfer number and
     * its country ISO are sent even when openTransfer turns forwarding off.
     */
    @Override
    public void reqSetTransferNumber(long phoneNumberId, int openTransfer, String transferNumber, String transferIso, final Back back) {
        ReqSetTransferBean bean = new ReqSetTransferBean();
        bean.setPhoneNumberId(phoneNumberId);
        bean.setOpenTransfer(openTransfer);
        bean.setTransferIso(transferIso);
        bean.setTransferNumber(transferNumber);
        String reqStr = bean.toString();
        LogExtKt.getXDebug("reqSetTransferNumber reqStr = " + reqStr);
        new RequestHelper("phoneNumber/setTransferNumber/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Requests a verification code for registration sent to a phone number; iso tells the server
     * which country the number belongs to.
     */
    @Override
    public void reqSignUpCaptcha(String phone, String iso, final Back back) {
        JSONObject object = new JSONObject();
        object.put("phone", phone);
        object.put("iso", iso);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqSendCaptcha reqStr = " + reqStr);
        new RequestHelper("globalSms/sendCaptcha/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Requests a password recovery code by email or phone. It posts to the same path as
     * reqForgetPassword but with three keys; a null email or phone is passed into the JSON object
     * as is.
     */
    @Override
    public void reqSendCaptcha(String email, String phone, String iso, final Back back) {
        JSONObject object = new JSONObject();
        object.put("email", email);
        object.put("phone", phone);
        object.put("iso", iso);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqSendCaptcha reqStr = " + reqStr);
        new RequestHelper("user/forgetPassword/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Sets a new password using the captcha received earlier. The log line omits the body, so the
     * password is not logged.
     */
    @Override
    public void reqResetPassword(String captcha, String password, final Back back) {
        JSONObject object = new JSONObject();
        object.put("captcha", captcha);
        object.put("password", password);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqResetPassword");
        new RequestHelper("user/resetPassword/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Fetches the per-country message rate list with an empty body.
     */
    @Override
    public void reqSmsRateList(final Back back) {
        new RequestHelper("globalSms/rateList/", "").request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Requests a code for binding an email address or phone number to the account. reqSetEmail and
     * reqSetPhoneNumber then submit that code.
     */
    @Override
    public void reqBindInfoCaptcha(String email, String phone, String iso, final Back back) {
        JSONObject object = new JSONObject();
        object.put("email", email);
        object.put("phone", phone);
        object.put("iso", iso);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqBindInfoCaptcha reqStr = " + reqStr);
        new RequestHelper("user/bindInfoCaptcha/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Binds an email address to the account. The current password and the captcha from
     * reqBindInfoCaptcha travel in the same body, and the log line omits them.
     */
    @Override
    public void reqSetEmail(String email, String password, String captcha, final Back back) {
        JSONObject object = new JSONObject();
        object.put("email", email);
        object.put("password", password);
        object.put("captcha", captcha);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqSetEmail");
        new RequestHelper("user/setEmail/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Binds a phone number to the account with the same password and captcha pattern as
     * reqSetEmail; the body is likewise kept out of the log.
     */
    @Override
    public void reqSetPhoneNumber(String phoneNumber, String password, String captcha, final Back back) {
        JSONObject object = new JSONObject();
        object.put("phoneNumber", phoneNumber);
        object.put("password", password);
        object.put("captcha", captcha);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqSetPhoneNumber");
        new RequestHelper("user/setPhoneNumber/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Switches voicemail for a number and chooses between the default greeting and a custom one.
     * The booleans become 1 or 0, for example openVoiceMail true and useDefaultTips false give
     * "openVoiceMail":1 and "useDefaultTips":0.
     */
    @Override
    public void reqSetVoiceMail(long phoneNumberId, boolean openVoiceMail, boolean useDefaultTips, final Back back) {
        JSONObject object = new JSONObject();
        object.put("phoneNumberId", phoneNumberId);
        object.put("openVoiceMail", openVoiceMail ? 1 : 0);
        object.put("useDefaultTips", useDefaultTips ? 1 : 0);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqSetVoiceMail reqStr = " + reqStr);
        new RequestHelper("phoneNumber/setVoiceMail/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Lists the account's voicemail messages with an empty body.
     */
    @Override
    public void reqVoiceMailList(final Back back) {
        LogExtKt.getXDebug("reqVoiceMailList");
        new RequestHelper("voiceMail/list/", "").request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Marks one voicemail as read by its id.
     */
    @Override
    public void reqSetVoiceMailRead(String id, final Back back) {
        JSONObject object = new JSONObject();
        object.put("id", id);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqSetVoiceMailRead reqStr = " + reqStr);
        new RequestHelper("voiceMail/setReadStatus/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Streams a file from url to filePath/name on disk and reports through a BackFile. It uses a
     * default OkHttpClient, so the default timeouts and the platform's normal hostname checks
     * apply instead of the baseUrl verifier. A transport failure reports code -10010 with the same
     * network-error text that handlerNetOnFailureBack uses; a failure while writing reports -1.
     */
    @Override
    public void downloadFile(final String url, final String filePath, final String name, final BackFile back) {
        OkHttpClient client = new OkHttpClient();
        new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String message = App.getInstance().getResources().getString(R.string.str_network_connection_error);
                back.onBack(new ResponseBean<String>(-10010, message));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = response.body().byteStream();
                    response.body().contentLength();//获取文件大小
                    if (in != null) {
                        Log.d("SettingPresenter", "onResponse: 不为空");
                        // The parent directory filePath must already exist, because createNewFile
                        // throws an IOException otherwise and the catch block reports the download
                        // as failed.
                        File file = new File(filePath, name);
                        if (!file.exists()) {
                            // An existing file is not deleted; opening the FileOutputStream below
                            // truncates it, so the new download replaces the old content.
                            file.createNewFile();
                        }
                        out = new FileOutputStream(file);
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // stream, writing only len bytes per pass so a short final read adds no
                        // stale buffer data.
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    if (out != null) {
                        out.flush();
                    }
                    Log.d("SettingPresenter", "下载完成");
                    // The reported path joins filePath and name with no separator, so it names the
                    // written file only when filePath ends with a separator; for example "/dl/"
                    // and "a.apk" give "/dl/a.apk".
                    back.onBack(new ResponseBean<String>(0, "", filePath + name));
                } catch (Exception e) {
                    // Catches any exception in the stream, file or copy steps and reports code -1
                    // with the download-failed text.
                    back.onBack(new ResponseBean<String>(-1, App.getInstance().getString(R.string.str_download_failed)));
                    Log.d("SettingPresenter", e.toString());
                } finally {
                    // Both streams are closed in finally, on success and on failure alike, after
                    // back has already been called.
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                }
            }
        });
    }


    /**
     * Uploads a recorded voicemail greeting as multipart data to upload/files/ with type "1" and
     * the recording length as param1. recordTime is sent as its decimal string, for example 15000
     * becomes "15000", in whatever unit the caller measured it. The auth header, timeouts and
     * verifier follow the same pattern as reqUploadImages.
     */
    @Override
    public void uploadVoiceMail(String path, long recordTime, final Back back) {
        String token = "";
        AccountBean bean = AccountManage.getInstance().getSavedAccount();
        if (bean != null && bean.getToken() != null) {
            token = bean.getToken();
        }

        final String language = LanguageUtils.getCurrentLocaleStr();
        final String deviceId = DeviceUtils.getDeviceId();
        // 设置超时时间
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);//设置连接超时时间
        builder.readTimeout(20, TimeUnit.SECONDS);//设置读取超时时间
        builder.writeTimeout(20, TimeUnit.SECONDS);//设置写的超时时间
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (baseUrl.contains(hostname)) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
                return false;
            }
        });
        OkHttpClient okHttpClient = builder.build();
        File file = new File(path);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM); // 明确设置为表单格式
        multipartBuilder.addFormDataPart("type", "1");
        multipartBuilder.addFormDataPart("param1", String.valueOf(recordTime));
        // The part is named "file" and carries only the file's last path segment, so the server
        // never sees the local directory.
        RequestBody fileBody = RequestBody.create(MediaType.parse("mp3"), file);
        multipartBuilder.addFormDataPart("file", file.getName(), fileBody);
        MultipartBody requestBody = multipartBuilder.build();
        // 创建请求
        Request request = new Request.Builder()
                .url(baseUrl + "upload/files/")//上传服务器接口地址
                .post(requestBody)
                .addHeader("token", token)
                .addHeader("language", language)
                .addHeader("deviceId", deviceId)
                .addHeader("platform", "android")
                .build();
        // 发送请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerNetOnFailureBack(back);
                LogUtils.e(e + "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                back.backAndHandler(responseStr);
            }
        });
    }

    /**
     * Fetches the call limit rules with an empty body; back may be null.
     */
    @Override
    public void reqCallLimitRule(final Back back) {
        new RequestHelper("call/callLimitRule/", "").request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Sends a string the caller has already serialized, as is, to the payment signing endpoint.
     * The signed result comes back raw through back.
     */
    @Override
    public void reqSignParam(String signParam, final Back back) {
        new RequestHelper("alipay/signParam/", signParam).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Submits a completed payment for server verification. The payment callback string is passed
     * through untouched, together with the order number, the environment and the number being
     * bought. The full body, including that callback string, is written to the debug log.
     */
    @Override
    public void reqAliPayVerifyOrder(String productId, String orderNo, String alipayCallbackStr, String environment, String phoneNumber,
                                     String phoneNumberIso, final Back back) {
        JSONObject object = new JSONObject();
        object.put("productId", productId);
        object.put("orderNo", orderNo);
        object.put("alipayCallbackStr", alipayCallbackStr);
        object.put("environment", environment);
        object.put("phoneNumber", phoneNumber);
        object.put("phoneNumberIso", phoneNumberIso);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqAliPayVerifyOrder reqStr = " + reqStr);
        new RequestHelper("order/aliPayBuy/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Requests renewal of a number with the chosen payment type; the reply carries whatever the
     * chosen payment flow needs next.
     */
    @Override
    public void reqRenew(String payType, String phoneNumber, final Back back) {
        JSONObject object = new JSONObject();
        object.put("payType", payType);
        object.put("phoneNumber", phoneNumber);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqRenew reqStr = " + reqStr);
        new RequestHelper("order/renew/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }




    /**
     * Fetches ad configuration for the logged-in account. Without a saved account the method
     * returns before sending anything and never calls back, so callers must not wait on a reply in
     * that state. The body carries the saved sip and password, the device id and the debug flag
     * from the configuration center.
     */
    @Override
    public void reqAdData(final Back back) {
        AccountBean bean = AccountManage.getInstance().getSavedAccount();
        if (bean == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("sip", bean.getSip());
        object.put("password", bean.getPassword());
        object.put("deviceId", DeviceUtils.getDeviceId());
        object.put("debug", ConfigurationCenterKt.getCC().getAdParamsDebug());
        String reqStr = object.toString();
        // Logs a fixed tag and the literal word reqStr, not the body, so the saved password stays
        // out of the log.
        LogExtKt.xDebug("reqAdData", "reqStr");
        new RequestHelper("ads/getAdParams/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Logs the ResponseBody object, not its text; reading the content is left to the
                // string() call on the next line.
                LogExtKt.getXDebug(response.body());
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });

    }

    /**
     * Loads an in-house ad for one placement. The key is adPlaceID with a capital ID, the same
     * spelling that reqClickAd and reqOpenVideo use.
     */
    @Override
    public void reqQzAd(String adPlaceId, final Back back) {
        JSONObject object = new JSONObject();
        object.put("adPlaceID", adPlaceId);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqRenew reqStr = " + reqStr);
        new RequestHelper("ads/loadInternalAd/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });

    }

    /**
     * Reports an ad click with the placement, source, format and placement id plus the saved sip
     * and password. Without a saved account nothing is sent and back is never invoked.
     */
    @Override
    public void reqClickAd(String adPlace, String adSourceName, String adFormatType, String adPlaceId, final Back back) {
        AccountBean bean = AccountManage.getInstance().getSavedAccount();
        if (bean == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("sip", bean.getSip());
        object.put("password", bean.getPassword());
        object.put("adPlace", adPlace);
        object.put("adSourceName", adSourceName);
        object.put("adFormatType", adFormatType);
        object.put("adPlaceID", adPlaceId);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqClickAd adPlaceID = " + adPlaceId);
        new RequestHelper("ads/clickAd/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Spins the reward wheel for the saved account. As with the other ad calls, no saved account
     * means an early return with no callback.
     */
    @Override
    public void reqPlayWheel(final Back back) {
        AccountBean bean = AccountManage.getInstance().getSavedAccount();
        if (bean == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("platform", "android");
        object.put("sip", bean.getSip());
        object.put("password", bean.getPassword());
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqPlayWheel");
        new RequestHelper("ads/playWheel/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Reports the start of a rewarded video with the same fields as reqClickAd. The server's reply
     * presumably carries the log id that reqFinishVideo later sends back.
     */
    @Override
    public void reqOpenVideo(String adPlace, String adSourceName, String adFormatType, String adPlaceId, final Back back) {
        AccountBean bean = AccountManage.getInstance().getSavedAccount();
        if (bean == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("sip", bean.getSip());
        object.put("password", bean.getPassword());
        object.put("adPlace", adPlace);
        object.put("adSourceName", adSourceName);
        object.put("adFormatType", adFormatType);
        object.put("adPlaceID", adPlaceId);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqOpenVideo adPlaceID = " + adPlaceId);
        new RequestHelper("ads/openVideo/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Reports that a rewarded video finished, identified by videoLogId. It needs a saved account
     * and otherwise returns silently.
     */
    @Override
    public void reqFinishVideo(String videoLogId, final Back back) {
        AccountBean bean = AccountManage.getInstance().getSavedAccount();
        if (bean == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("sip", bean.getSip());
        object.put("password", bean.getPassword());
        object.put("videoLogId", videoLogId);
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqFinishVideo videoLogId = " + videoLogId);
        new RequestHelper("ads/finishVideo/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Claims an extra bonus of the given type for the saved account; it returns early with no
     * callback when there is none.
     */
    @Override
    public void reqExtraBonus(String type, final Back back) {
        AccountBean bean = AccountManage.getInstance().getSavedAccount();
        if (bean == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("type", type);
        object.put("sip", bean.getSip());
        object.put("password", bean.getPassword());
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqExtraBonus type = " + type);
        new RequestHelper("ads/extraBonus/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }


    /**
     * Claims the points for a check-in slot given by checkInIndex, sent as a JSON number. It needs
     * a saved account and otherwise returns without a callback.
     */
    @Override
    public void reqCheckInPoints(int checkInIndex, final Back back) {
        AccountBean bean = AccountManage.getInstance().getSavedAccount();
        if (bean == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("checkInIndex", checkInIndex);
        object.put("platform", "android");
        object.put("sip", bean.getSip());
        object.put("password", bean.getPassword());
        String reqStr = object.toString();
        LogExtKt.getXDebug("reqCheckInPoints checkInIndex = " + checkInIndex);
        new RequestHelper("ads/checkIn/", reqStr).request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (back != null) {
                    handlerNetOnFailureBack(back);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (back != null) {
                    back.backAndHandler(responseStr);
                }
            }
        });
    }

    /**
     * Converts a transport failure into the ResponseBean shape that callers already handle: code
     * -10010 and the localized network-error text. back must be non-null, which is why the callers
     * that accept a null Back check it before calling here. It runs on whichever thread delivered
     * the failure callback.
     */
    private void handlerNetOnFailureBack(Back back) {
        String message = App.getInstance().getResources().getString(R.string.str_network_connection_error);
        back.onBack(new ResponseBean<String>(-10010, message));
    }
}
