/*
 * Stores per-number flags (mute, blacklist, pinned, hidden, deleted) for the logged-in account in
 * a greenDAO table, looked up by parsed number and account SIP, and sends mute and blacklist
 * changes to the server. Each setter gets a row from createOrFindFunctionBean, changes one flag
 * and saves it through updateNumFunction. That method stamps the account SIP, writes the row and
 * posts an EventSms FUNCTION event so screens refresh. Mute and blacklist are saved locally first
 * and rolled back when the server answers with a non-zero code. The sync methods clear one flag
 * for the account with raw SQL, then re-apply each server entry through the matching setter.
 */
package com.calriza.callsupad.manager;

import android.text.TextUtils;

import com.calriza.callsupad.App;
import com.calriza.callsupad.R;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.NumberFabric;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.bean.res.ResNumFunctionBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.db.DBNumFunctionBean;
import com.calriza.callsupad.db.DBNumFunctionBeanDao;
import com.calriza.callsupad.db.DaoSession;
import com.calriza.callsupad.event.EventSms;
import com.calriza.callsupad.event.SMSEvent;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.DeviceUtils;
import com.calriza.callsupad.utils.PhoneNumUtils;
import com.calriza.callsupad.utils.SqlUtils;
import com.calriza.callsupad.utils.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FunctionManage {

    private static final String TAG = "FunctionManage";
    private static FunctionManage instance;
    private FunctionManage() {}
    public static FunctionManage getInstance() {
        synchronized (FunctionManage.class) {
            if (instance == null) {
                instance = new FunctionManage();
            }
            return instance;
        }
    }

    // 更新静音状态
    public void setMute(String disNumber, boolean mute) {

        // Null when there is no DAO session or no logged-in user; then nothing is changed locally
        // or sent.
        final DBNumFunctionBean bean = createOrFindFunctionBean(disNumber);
        if (bean != null) {
            bean.setMute(mute);
            updateNumFunction(bean);

            // 同步到服务器时携带国家码，没有国家码时使用设备所在国家的国家码
            String realNumber = bean.getRealNumber();
            String code = bean.getCode();
            // Uses the row's stored country code, or else the code for the device's country ISO.
            // The sent number is that code with the real number appended and no separator.
            String countryCode = TextUtils.isEmpty(code) ? PhoneNumUtils.getCountryCodeByIso(DeviceUtils.getCountryIso(App.getInstance())) : code;
            NetRequestContract.getInstance().reqSetFunctionNum(2, mute ? 1 : 2, 0, countryCode + realNumber, new Back<String>() {
                @Override
                public void onBack(ResponseBean<String> responseBean) {
                    // On failure the flag is flipped back and rewritten, which posts a second
                    // refresh event. The final bean is what the callback captures.
                    if (responseBean.getCode() != 0) {
                        // 重置数据为之前的
                        bean.setMute(!mute);
                        updateNumFunction(bean);
                        ToastUtil.show(App.getInstance().getString(R.string.str_fail_set_mute) + responseBean.getMsg());
                    }
                }
            });
        }

    }

    // 更新黑名单状态
    public void setBlack(String disNumber, boolean black) {

        final DBNumFunctionBean bean = createOrFindFunctionBean(disNumber);
        if (bean != null) {
            bean.setBlack(black);
            updateNumFunction(bean);

            // 同步到服务器时携带国家码，没有国家码时使用设备所在国家的国家码
            String realNumber = bean.getRealNumber();
            String code = bean.getCode();
            String countryCode = TextUtils.isEmpty(code) ? PhoneNumUtils.getCountryCodeByIso(DeviceUtils.getCountryIso(App.getInstance())) : code;
            NetRequestContract.getInstance().reqSetFunctionNum(1, black ? 1 : 2, 0, countryCode + realNumber, new Back<String>() {
                @Override
                public void onBack(ResponseBean<String> responseBean) {
                    if (responseBean.getCode() != 0) {
                        // 重置数据为之前的
                        bean.setBlack(!black);
                        updateNumFunction(bean);
                        ToastUtil.show(App.getInstance().getString(R.string.str_fail_set_black) + responseBean.getMsg());
                    }
                }
            });
        }

    }

    // 更新置顶状态
    public void setTop(String disNumber, boolean top) {

        final DBNumFunctionBean bean = createOrFindFunctionBean(disNumber);
        if (bean != null) {
            // Pinning, hiding and deleting are saved locally only and never sent to the server.
            bean.setTop(top);
            updateNumFunction(bean);
        }

    }

    // 更新隐藏状态
    public void setHide(String disNumber, boolean hide) {

        final DBNumFunctionBean bean = createOrFindFunctionBean(disNumber);
        if (bean != null) {
            bean.setHide(hide);
            updateNumFunction(bean);
        }

    }

    // 更新删除状态
    public void setDelete(String disNumber, boolean delete) {

        final DBNumFunctionBean bean = createOrFindFunctionBean(disNumber);
        if (bean != null) {
            bean.setDelete(delete);
            updateNumFunction(bean);
        }

    }

    /**
     * Varargs let several rows go in one transaction; insertOrReplace adds new rows and overwrites
     * existing ones with the same id.
     */
    private void updateNumFunction(DBNumFunctionBean... beans) {
        DaoSession daoSession = App.getDaoSession();
        if (daoSession == null) return;
        // Without a session or a login nothing is written and no refresh event is posted.
        if (!AccountManage.getInstance().isLogin()) return;
        AccountBean account = AccountManage.getInstance().getSavedAccount();

        for (DBNumFunctionBean dbNumFunctionBean : beans) {
            // Stamping the current account's SIP ties each row to that account, matching the
            // UserSip filter every lookup uses.
            dbNumFunctionBean.setUserSip(account.getSip()); // 添加账号id
        }
        daoSession.getDBNumFunctionBeanDao().insertOrReplaceInTx(beans);

        // 刷新界面
        EventBus.getDefault().post(new EventSms(null, SMSEvent.FUNCTION.getType()));
    }

    private DBNumFunctionBean createOrFindFunctionBean(String disNumber) {
        DaoSession daoSession = App.getDaoSession();
        if (daoSession == null) return null;
        if (!AccountManage.getInstance().isLogin()) return null;

        AccountBean account = AccountManage.getInstance().getSavedAccount();

        // Lookups match only the parsed number, not its country code or prefix, so display strings
        // that parse to the same number share one row.
        NumberFabric fabric = PhoneNumUtils.extractNumFabric(disNumber);
        String realNumber = fabric.getNumber();
        // The service entry's display string is matched by the customer-service number instead
        // of a parsed number.
        if (disNumber.equals(App.getInstance().getString(R.string.str_service))) {
            realNumber = MessageManager.CUSTOMER_SERVICE_NUMBER;
        }

        // Several rows may match; only the first is used.
        DBNumFunctionBean bean = null;
        List<DBNumFunctionBean> beanList = daoSession.getDBNumFunctionBeanDao().queryBuilder()
                .where(
                        DBNumFunctionBeanDao.Properties.RealNumber.eq(realNumber),
                        DBNumFunctionBeanDao.Properties.UserSip.eq(account.getSip())
                )
                .build()
                .list();

        // A new row is not saved here: the calling setter persists it through updateNumFunction.
        // Its id comes from DataUtils.generateAnId, and its mute, black, hide and top flags start
        // false.
        if (DataUtils.isEmpty(beanList)) { // 获取不到，重新创建
            bean = new DBNumFunctionBean();
            bean.setId(DataUtils.generateAnId());
            bean.setRealNumber(fabric.getNumber()); // 使用纯码
            bean.setDisNumber(disNumber);
            bean.setCode(fabric.getCode());
            bean.setPrefix(fabric.getPrefix());

            bean.setMute(false);
            bean.setBlack(false);
            bean.setHide(false);
            bean.setTop(false);
            // The service entry is stored under the customer-service number, so later lookups by
            // the same display string find it.
            if (disNumber.equals(App.getInstance().getString(R.string.str_service))) {
                bean.setRealNumber(MessageManager.CUSTOMER_SERVICE_NUMBER);
            }

        } else {
            bean = beanList.get(0);
        }

        return bean;
    }

    // 检索黑名单列表
    public List<DBNumFunctionBean> inquireBlacklist() {
        DaoSession daoSession = App.getDaoSession();
        if (daoSession == null) return null;
        if (!AccountManage.getInstance().isLogin()) return null;

        AccountBean account = AccountManage.getInstance().getSavedAccount();

        // Only the current account's blacklisted rows are returned; with no session or no login
        // the result is null, not an empty list.
        return daoSession.getDBNumFunctionBeanDao().queryBuilder()
                .where(
                        DBNumFunctionBeanDao.Properties.Black.eq(true),
                        DBNumFunctionBeanDao.Properties.UserSip.eq(account.getSip())
                )
                .build()
                .list();
    }

    public DBNumFunctionBean getFunctionByDisNum(String disNumber) {
        DaoSession daoSession = App.getDaoSession();
        if (daoSession == null) return null;
        if (!AccountManage.getInstance().isLogin()) return null;
        // An empty display number returns null, like an unknown one.
        if (TextUtils.isEmpty(disNumber)) return null;

        AccountBean account = AccountManage.getInstance().getSavedAccount();
        NumberFabric fabric = PhoneNumUtils.extractNumFabric(disNumber);
        String realNumber = fabric.getNumber();
        if (disNumber.equals(App.getInstance().getString(R.string.str_service))) {
            realNumber = MessageManager.CUSTOMER_SERVICE_NUMBER;
        }

        List<DBNumFunctionBean> functionBeanList = daoSession.getDBNumFunctionBeanDao().queryBuilder()
                .where(
                        DBNumFunctionBeanDao.Properties.RealNumber.eq(realNumber),
                        DBNumFunctionBeanDao.Properties.UserSip.eq(account.getSip())
                )
                .build()
                .list();

        if (!DataUtils.isEmpty(functionBeanList)) {
            return functionBeanList.get(0);
        }

        return null;
    }

    public boolean isBlackByRealNumber(final String disNum) {
        DBNumFunctionBean bean = getFunctionByDisNum(disNum);
        // A number with no row counts as not blacklisted.
        if (bean == null) return false;
        return bean.getBlack();
    }

    public boolean isMuteByRealNumber(String disNumber) {
        DBNumFunctionBean bean = getFunctionByDisNum(disNumber);
        // A number with no row counts as not muted.
        if (bean == null) return false;
        return bean.getMute();
    }

    /********************************服务器同步信息*****************************************/
    public void syncBlack(List<ResNumFunctionBean> beanList) {
        // 清除旧数据
        DaoSession daoSession = App.getDaoSession();
        if (daoSession == null) return;
        if (AccountManage.getInstance().isLogin()) {
            AccountBean account = AccountManage.getInstance().getSavedAccount();
            // Clears the blacklist flag for this account's rows. When not logged in the reset is
            // skipped, and setBlack below also does nothing because no row can be created.
            daoSession.getDatabase().execSQL(SqlUtils.resetBlockSql(account.getSip()));
            // The session caches rows it has loaded; drop them so later reads see the reset.
            daoSession.getDBNumFunctionBeanDao().detachAll();
        }

        for (ResNumFunctionBean resNumFunctionBean : beanList) {
            // A '+' is added to each server phone number before parsing, and the parsed display
            // form is what setBlack looks up or creates.
            NumberFabric fabric = PhoneNumUtils.extractNumFabric("+" + resNumFunctionBean.getPhoneNumber());
            // Goes through setBlack, so each entry is also sent back to the server, with its own
            // country code.
            setBlack(fabric.getDisNumber(), true);
        }

    }

    public void syncMute(List<ResNumFunctionBean> beanList) {
        // 清除旧数据
        DaoSession daoSession = App.getDaoSession();
        if (daoSession == null) return;
        if (AccountManage.getInstance().isLogin()) {
            AccountBean account = AccountManage.getInstance().getSavedAccount();
            // Clears the mute flag for this account's rows; if not logged in, both this and the
            // following setMute calls do nothing.
            daoSession.getDatabase().execSQL(SqlUtils.resetMuteSql(account.getSip()));
            // The session caches rows it has loaded; drop them so later reads see the reset.
            daoSession.getDBNumFunctionBeanDao().detachAll();
        }

        for (ResNumFunctionBean resNumFunctionBean : beanList) {
            NumberFabric fabric = PhoneNumUtils.extractNumFabric("+" + resNumFunctionBean.getPhoneNumber());
            // Each entry goes through setMute, so it is also sent back to the server with its own
            // country code.
            setMute(fabric.getDisNumber(), true);
        }
    }

}
