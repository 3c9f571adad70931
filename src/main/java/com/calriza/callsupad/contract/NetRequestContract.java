/*
 * Declares the client's backend operations as abstract methods and hands out one shared
 * implementation through getInstance. Callers get results through a callback argument: Back for
 * most, UnprocessBack for reqRateData and BackFile for downloadFile; reqBuildOrder also returns a
 * DBOrderRecordBean directly.
 */
package com.calriza.callsupad.contract;

import android.net.Uri;

import com.calriza.callsupad.db.DBOrderRecordBean;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.helper.BackFile;
import com.calriza.callsupad.helper.UnprocessBack;
import com.calriza.callsupad.manager.INetRequestImp;

import java.util.List;

/**
 * Every request to the app's backend; INetRequestImp is the one implementation.
 */
public abstract class NetRequestContract {
    /**
     * Created on the first getInstance call and never reset, so the same object serves the whole
     * process.
     */
    private static NetRequestContract instance;

    /**
     * synchronized so two threads calling at once cannot each create an implementation; every call
     * takes the lock.
     */
    public static synchronized NetRequestContract getInstance() {
        if (instance == null) {
            // The abstract base names its own subclass here, so swapping implementations means
            // editing this line.
            instance = new INetRequestImp();
        }
        return instance;
    }

    public abstract void reqSignUp(Back back);
    /**
     * Parameters match ReqSignInBean's sip and password fields; that bean's other fields are not
     * parameters.
     */
    public abstract void reqSignIn(String sip, String password, Back back);
    public abstract void reqNumCountry(Back back);
    public abstract void reqStateList(String iso, Back back);
    public abstract void reqNumber(String iso, String region, String pattern, String areaCode, int size, Back back);
    public abstract void reqPlan(String iso, Back back);
    /**
     * The only request with a return value; price is a boxed Double, so callers may pass null.
     */
    public abstract DBOrderRecordBean reqBuildOrder(Double price, String priceText, String currencyCode, String productId, int orderType, String phoneNumber, String phoneNumberIso, String suiteId, String planName, Back back);
    /**
     * Arguments follow the order of ReqVerifyOrderBean's first five fields.
     */
    public abstract void reqVerifyOrder(String productId, String orderNo, String purchaseToken, String environment, String transactionId, Back back);
    public abstract void reqMyNumber(String phoneNumber, Back back);
    /**
     * Takes the same four values as ReqUpdateNumBean, in the same order.
     */
    public abstract void reqUpdateNumData(long phoneNumberId, String nickname, int muteFlag, int airplaneModeFlag, Back back);
    public abstract void reqUploadHeader(int type, String filePath, Back back);
    public abstract void reqUploadImages(List<Uri> uris, Back back);
    public abstract void reqFeedback(String content, String imagePaths, Back back);
    public abstract void reqSmsSend(String fromNumber, String toNumber, String msg, Back back);
    public abstract void reqSms(Back back);
    public abstract void reqUpdateRead(String ids, Back back);
    public abstract void reqUpdateFcmToken(String fcmToken, Back back);
    public abstract void reqRateVersion(Back back);
    /**
     * Takes a URL and an UnprocessBack instead of Back, unlike reqRateVersion, whose
     * ResRateVersionBean carries file and md5.
     */
    public abstract void reqRateData(String url, UnprocessBack back);
    public abstract void reqBuyPointSuite(Back back);
    public abstract void reqChangePwd(String currentPassword, String newPassword, Back back);
    public abstract void reqCheckIn(Back back);
    public abstract void reqSetFunctionNum(int type, int setType, int id, String number, Back back);
    public abstract void reqFunctionNum(int type, Back back);
    /**
     * phoneNumberId is a String here, while reqGetTransferNumber, reqSetTransferNumber and
     * reqSetVoiceMail take it as a long.
     */
    public abstract void reqOutboundSuite(String phoneNumberId, Back back);
    public abstract void reqTotalPoints(Back back);
    public abstract void reqAccountInfo(Back back);
    public abstract void reqForgetPassword(String email, Back back);
    public abstract void reqOrderRecord(String orderNo, Back back);
    public abstract void reqDeleteOrderRecord(String orderNo, Back back);
    public abstract void reqMinVersion(Back back);
    /**
     * Takes the same String type as ResNoticeBean.lastTime.
     */
    public abstract void reqNotice(String lastTime, Back back);
    public abstract void reqGetTransferNumber(long phoneNumberId, Back back);
    /**
     * openTransfer is an int, and transferNumber comes before transferIso, the reverse of
     * ReqSetTransferBean's field order, so check the order when calling.
     */
    public abstract void reqSetTransferNumber(long phoneNumberId, int openTransfer, String transferNumber, String transferIso, Back back);
    public abstract void reqSignUpCaptcha(String phone, String iso, Back back);
    public abstract void reqSendCaptcha(String email, String phone, String iso, Back back);
    public abstract void reqResetPassword(String captcha, String password, Back back);
    public abstract void reqSmsRateList(Back back);
    public abstract void reqBindInfoCaptcha(String email, String phone, String iso, Back back);
    public abstract void reqSetEmail(String email, String password, String captcha, Back back);
    public abstract void reqSetPhoneNumber(String phoneNumber, String password, String captcha, Back back);
    public abstract void reqSetVoiceMail(long phoneNumberId, boolean openVoiceMail, boolean useDefaultTips, Back back);
    public abstract void reqVoiceMailList(Back back);
    /**
     * The id is a String, while ResVoiceMailBean.id is a long.
     */
    public abstract void reqSetVoiceMailRead(String id, Back back);
    /**
     * Reports through BackFile rather than Back.
     */
    public abstract void downloadFile(String url, String filePath, String name, BackFile back);
    public abstract void uploadVoiceMail(String path, long recordTime, Back back);
    public abstract void reqCallLimitRule(Back back);
    public abstract void reqSignParam(String signParam, Back back);
    public abstract void reqAliPayVerifyOrder(String productId, String orderNo, String alipayCallbackStr, String environment, String phoneNumber, String phoneNumberIso, Back back);
    public abstract void reqRenew(String payType, String phoneNumber, Back back);
    public abstract void reqAdData(Back back);
    public abstract void reqQzAd(String adPlaceId, Back back);
    public abstract void reqClickAd(String adPlace, String adSourceName, String adFormatType, String adPlaceId, Back back);
    public abstract void reqPlayWheel(Back back);
    public abstract void reqOpenVideo(String adPlace, String adSourceName, String adFormatType, String adPlaceId, Back back);
    public abstract void reqFinishVideo(String videoLogId, Back back);
    public abstract void reqExtraBonus(String type, Back back);
    public abstract void reqCheckInPoints(int checkInIndex, Back back);
}
