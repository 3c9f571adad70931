/*
 * Runs a dial-pad screen. Keypad presses feed a formatting number field. Each change of the number
 * re-resolves the country and looks up a per-minute rate off the main thread, and the typed digits
 * filter a contact list below. The fields currentCountry, currentContact, currentRate and
 * callOutNumberBean carry state between these callbacks, and callOut reads the last fetched rate
 * and the chosen caller number before any call starts. A call is placed by sending a SIP call-out
 * signal, saving a phone-type message record, and then opening the conversation screen. Country
 * and contact pickers report back through onActivityResult, and account events refresh the credit
 * balance.
 */
package com.calriza.callsupad.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calriza.callsupad.App;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseBean;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.CallSignalBean;
import com.calriza.callsupad.bean.NumberFabric;
import com.calriza.callsupad.custom.DialogGeneral;
import com.calriza.callsupad.custom.KeyboardView;
import com.calriza.callsupad.custom.NumFormatEditText;
import com.calriza.callsupad.custom.NumRunTextView;
import com.calriza.callsupad.custom.SelectCallNumDialog;
import com.calriza.callsupad.db.DBContactBean;
import com.calriza.callsupad.db.DBCountryBean;
import com.calriza.callsupad.db.DBMessageBean;
import com.calriza.callsupad.db.DBMyNumberBean;
import com.calriza.callsupad.db.DBRateBean;
import com.calriza.callsupad.db.DBRecordBean;
import com.calriza.callsupad.event.EventAccount;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.AlternateNumberManager;
import com.calriza.callsupad.manager.ContactManager;
import com.calriza.callsupad.manager.MessageManager;
import com.calriza.callsupad.manager.RateManage;
import com.calriza.callsupad.manager.RiskDefenseManage;
import com.calriza.callsupad.manager.SoundPoolManage;
import com.calriza.callsupad.netty.CallContract;
import com.calriza.callsupad.netty.ConnectionClient;
import com.calriza.callsupad.ui.activity.ContactActivity;
import com.calriza.callsupad.ui.activity.ContactUpdateActivity;
import com.calriza.callsupad.ui.activity.ConverseActivity;
import com.calriza.callsupad.ui.activity.CountryChoiceActivity;
import com.calriza.callsupad.ui.activity.DialerActivity;
import com.calriza.callsupad.ui.adapter.ContactKSAdapter;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.PhoneNumUtils;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.fragment.BaseFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own view clicks. Every view field is assigned in initialize, so all listeners depend
 * on that method having run first.
 */
public class DialerFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "DialerFragment";

    /**
     * Country used when the typed number has no code of its own. setCurrentCountryToView replaces
     * it with whatever PhoneNumUtils has stored.
     */
    private DBCountryBean currentCountry;
    /**
     * Contact matched to the current input. It is set by a list tap or the contact picker, and
     * reset to null on every keypad or delete press.
     */
    private DBContactBean currentContact;
    /**
     * Written on a background thread by asyncGetRateToView. callOut refuses to dial while it is
     * null or its point is "0".
     */
    private DBRateBean currentRate;
    /**
     * Caller number passed to the call signal. It starts as the default alternate number and is
     * replaced by the choice made in the select dialog.
     */
    private DBMyNumberBean callOutNumberBean;

    // 国家
    private ImageView ivNationalFlag;
    private TextView tvCountryName;
    private TextView tvCountryCode;

    private KeyboardView keyboardView;
    private ImageView ivContact;
    private ImageView ivCall;
    private ImageView ivDelete;
    private NumFormatEditText etNumberInput;
    private TextView tvContactName;
    private RecyclerView rvContacts;
    private TextView tvRate;
    private TextView tvAvailableTime;
    private NumRunTextView rtvCredits;

    private ContactKSAdapter contactKSAdapter;

    /**
     * Request codes matched in onActivityResult to tell the country picker's result from the
     * contact picker's.
     */
    private static final int REQUEST_COUNTRY_CODE = 11;
    private static final int REQUEST_CONTACT_CODE = 12;

    @Override
    public int getLayout() {
        return R.layout.fragment_dialer;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void initialize() {
        // The guard keeps a repeated initialize from registering twice. onDestroy undoes the
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ivNationalFlag = mContextView.findViewById(R.id.iv_national_flag);
        tvCountryName = mContextView.findViewById(R.id.tv_country_name);
        tvCountryCode = mContextView.findViewById(R.id.tv_country_code);

        keyboardView = mContextView.findViewById(R.id.keyboard_view);
        ivContact = mContextView.findViewById(R.id.iv_contact);
        ivCall = mContextView.findViewById(R.id.iv_call);
        ivDelete = mContextView.findViewById(R.id.iv_delete);
        etNumberInput = mContextView.findViewById(R.id.et_number);
        tvContactName = mContextView.findViewById(R.id.tv_contact_name);
        rvContacts = mContextView.findViewById(R.id.rv_contacts);
        tvRate = mContextView.findViewById(R.id.tv_rate);
        tvAvailableTime = mContextView.findViewById(R.id.tv_available_time);
        rtvCredits = mContextView.findViewById(R.id.rtv_credits);

        // The flag and the country name open the same picker, because onClick maps both ids to one
        // case.
        ivNationalFlag.setOnClickListener(this);
        tvCountryName.setOnClickListener(this);
        ivContact.setOnClickListener(this);
        ivCall.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        tvContactName.setOnClickListener(this);

        contactKSAdapter = new ContactKSAdapter(R.layout.item_contact_ks);
        rvContacts.setLayoutManager(new LinearLayoutManager(mContext));
        rvContacts.setAdapter(contactKSAdapter);

        keyboardView.setKeypadTone(true);
        keyboardView.setSoundPoolManager(SoundPoolManage.getInstance());
        keyboardView.setOnEnterListener(new KeyboardView.OnEnterListener() {
            @Override
            public void onEnter(String key) {
                // The text is read after enter, so the search uses the updated number including
                // the new key.
                etNumberInput.enter(key);
                searchContactToView(etNumberInput.getText().toString());
            }
        });
        etNumberInput.setOnContentChange(new NumFormatEditText.OnContentChange() {
            @Override
            public void onChange(NumberFabric fabric) {
                LogUtils.d(TAG, "onChange NumberFabric = " + fabric);
                // When the input carries a code that resolves to a country, that country becomes
                // current and is persisted and redrawn, so typing a prefix switches the shown
                // flag.
                if (fabric != null) {
                    DBCountryBean countryBean = PhoneNumUtils.getCountryByCode(fabric.getCode());
                    if (countryBean != null) {
                        currentCountry = countryBean;
                        PhoneNumUtils.saveCurrentCountry(currentCountry);
                        setCurrentCountryToView();
                    }
                    LogUtils.d(TAG, "currentCountry = " + currentCountry);
                    // 号码不带区号时使用当前国家的区号
                    String code = fabric.getCode();
                    // Example: with an empty code, number "2071234567" and current country code
                    // "44", the rate lookup receives "442071234567".
                    if (TextUtils.isEmpty(code) && currentCountry != null) {
                        code = currentCountry.getCountryCode();
                    }
                    asyncGetRateToView(code + fabric.getNumber());
                }
            }
        });
        // A long press wipes the whole number. Returning false leaves the event unconsumed.
        ivDelete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                etNumberInput.clear();
                return false;
            }
        });
        contactKSAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped contact becomes current before setPhone, so its name shows on the
                // label while the field takes its display number.
                DBContactBean contactBean = (DBContactBean) adapter.getData().get(position);
                if (contactBean != null) {
                    currentContact = contactBean;
                    setCurrentContactToView();
                    etNumberInput.setPhone(contactBean.getDisplayNumber());
                }
            }
        });

        // Input comes only from keyboardView, with the system soft keyboard suppressed on the
        // number field.
        disableShowInput();

        // Without a current country, the rate view falls back to its default through
        // setRateDataToView with the still-unset currentRate.
        setCurrentCountryToView();
        if (currentCountry != null) {
            asyncGetRateToView(currentCountry.getCountryCode());
        } else {
            setRateDataToView(currentRate);
        }

        setPointToView();

        // Read once here. After this, only the select dialog changes it.
        callOutNumberBean = AlternateNumberManager.INSTANCE.getDefaultAlternateNumber();
    }

    /**
     * Delivered on the main thread, so the credit view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAccount(EventAccount eventAccount) {
        // 刷新余额显示
        setPointToView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_national_flag:
            case R.id.tv_country_name:
                Intent countryIntent = new Intent(mContext, CountryChoiceActivity.class);
                startActivityForResult(countryIntent, REQUEST_COUNTRY_CODE);
                break;
            case R.id.iv_contact:
                Intent contactIntent = new Intent(mContext, ContactActivity.class);
                startActivityForResult(contactIntent, REQUEST_CONTACT_CODE);
                break;
            case R.id.iv_call:
                callOut();
                break;
            case R.id.iv_delete:
                // Delete removes one character and re-runs the contact search, which also clears
                // currentContact.
                etNumberInput.delete();
                searchContactToView(etNumberInput.getText().toString());
                break;
            case R.id.tv_contact_name:
                addNumberToContact();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "onActivityResult request:" + requestCode + " result:" + resultCode + " data = " + data);
        // A cancelled or failed picker leaves all state unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_COUNTRY_CODE) {
            // The picked country is saved first. setCurrentCountryToView then reloads
            // currentCountry from PhoneNumUtils, so the field ends up holding the stored value.
            currentCountry = (DBCountryBean) data.getSerializableExtra("key_country_code");
            PhoneNumUtils.saveCurrentCountry(currentCountry);
            setCurrentCountryToView();
            if (currentCountry != null) {
                asyncGetRateToView(currentCountry.getCountryCode());
            } else {
                setRateDataToView(currentRate);
            }
        } else if (requestCode == REQUEST_CONTACT_CODE) {
            // The contact from the picker is shown on the label, and its display number is put
            // into the input field.
            currentContact = (DBContactBean) data.getSerializableExtra("key_contact_data");
            LogUtils.d(TAG, "currentContact = " + currentContact);
            setCurrentContactToView();
            etNumberInput.setPhone(currentContact.getDisplayNumber());
        }
    }

    // 添加号码到联系人
    private void addNumberToContact() {
        // Existence is checked by the bare number without its country code, but the contact editor
        // receives the display form.
        NumberFabric numberFabric = etNumberInput.getCurrentNumberFabric();
        if (numberFabric == null || TextUtils.isEmpty(numberFabric.getNumber())) {
            return;
        }
        String phone = numberFabric.getNumber();
        DBContactBean contactBean = ContactManager.INSTANCE.inquireContactByNumber(phone);
        if (contactBean != null) {
            ToastUtil.show(R.string.str_contact_already_exists);
        } else {
            Intent intent = new Intent(mContext, ContactUpdateActivity.class);
            intent.putExtra("key_intent_phone_number", numberFabric.getDisNumber());
            startActivity(intent);
        }
    }

    // 设置本地余额
    private void setPointToView() {
        // With no saved account, the balance reads 0.
        AccountBean accountBean = AccountManage.getInstance().getSavedAccount();
        if (accountBean != null) {
            rtvCredits.setContent(String.valueOf(accountBean.getTotalPoints()));
        } else {
            rtvCredits.setContent("0");
        }
    }

    // 异步设置报价到view
    private void asyncGetRateToView(String number) {
        LogUtils.d(TAG, "asyncGetRateToView number = " + number);
        // The lookup result is kept in currentRate as well as shown. The UI update is skipped when
        // the activity is gone or finishing, and the task returns nothing.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                currentRate = RateManage.getInstance().queryCycleRateByNumber(number, currentCountry);
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setRateDataToView(currentRate);
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    // 设置报价数据到view
    private void setRateDataToView(DBRateBean rateBean) {
        LogUtils.d(TAG, "setRateDataToView rate = " + rateBean);
        String point;
        // A null rate or a point of "0" displays as 2 credits per minute, while callOut treats the
        // same cases as not callable. Example: point "5" is put into the str_credits_min format
        // string.
        if (rateBean == null || rateBean.getPoint().equals("0")) {
            point = "2";
        } else {
            point = rateBean.getPoint();
        }
        String unit = App.getInstance().getResources().getString(R.string.str_credits_min);
        tvRate.setText(String.format(unit, point));
    }


    // 设置当前的国家到view
    private void setCurrentCountryToView() {
        // The field is overwritten from persisted state every time. On null, the country views
        // keep their old contents.
        currentCountry = PhoneNumUtils.getCurrentCountry();
        LogUtils.d(TAG, "setCurrentCountryToView currentCountry = " + currentCountry);
        if (currentCountry == null) {
            return;
        }
        ivNationalFlag.setImageResource(DataUtils.getResIdByIso(currentCountry.getIso(), mContext));
        tvCountryName.setText(currentCountry.getCountry_us());
        tvCountryCode.setText(currentCountry.getCountryCode());
    }

    // 设置当前的联系人到ui
    private void setCurrentContactToView() {
        if (currentContact != null) {
            setCurrentCallDataToView(currentContact.getDisplayNumber(), currentContact.getName(), currentContact.getId());
        } else {
            setCurrentCallDataToView("", "", 0);
        }
    }

    // 设置当前通话的目标
    private void setCurrentCallDataToView(String phoneNumber, String name, long contactId) {
        // Contact id 0 means no saved contact, so the label becomes an enabled add-contact button
        // wired to addNumberToContact. A real id shows the name and disables the label.
        if (contactId != 0) {
            tvContactName.setEnabled(false);
            tvContactName.setText(name);
        } else {
            tvContactName.setEnabled(true);
            tvContactName.setText(R.string.str_add_contact);
        }
    }

    // 呼叫
    private void callOut() {
        NumberFabric numberFabric = etNumberInput.getCurrentNumberFabric();
        LogUtils.e("NumberFabric = " + numberFabric);
        // Checks run in order: number present, rate callable, low-limit rule, then same-number
        // limit. Each failure shows a message and stops the call.
        if (numberFabric == null || TextUtils.isEmpty(numberFabric.getDisNumber())) {
            ToastUtil.show(R.string.str_number_not_empty);
            return;
        }
        if (currentRate == null || currentRate.getPoint().equals("0")) {
            ToastUtil.show(R.string.str_cant_call_the_area_temporarily);
            return;
        }

        // Both risk rules show a single-button dialog and abort the call.
        if (RiskDefenseManage.isLowLimitRule()) {
            new DialogGeneral.Builder()
                    .setContext(mContext)
                    .setMessage(R.string.str_low_limit_rule_hint)
                    .setConfirm(R.string.str_i_know)
                    .setSingle(true)
                    .build().show();
            return;
        } else if (RiskDefenseManage.isSameLimitRule(numberFabric.getNumber())) {
            // 骚扰号码
            new DialogGeneral.Builder()
                    .setContext(mContext)
                    .setMessage(R.string.str_harass_limit_rule_hint)
                    .setConfirm(R.string.str_i_know)
                    .setSingle(true)
                    .build().show();
            return;
        }

        String realNumber = numberFabric.getNumber();
        final String code;
        // The number's own code wins. Otherwise the current country's code is used, or an empty
        // string if no country is set.
        if (TextUtils.isEmpty(numberFabric.getCode())) {
            code = currentCountry == null ? "" : currentCountry.getCountryCode();
        } else {
            code = numberFabric.getCode();
        }

        // A stored caller number skips the dialog. Otherwise the user picks one first.
        if (callOutNumberBean != null && !TextUtils.isEmpty(callOutNumberBean.getPhoneNumber())) {
            toDoCallOut(numberFabric.getDisNumber(), code, realNumber, callOutNumberBean.getPhoneNumber());
        } else {
            showSelectNumberDialog(numberFabric.getDisNumber(), code, realNumber);
        }
    }

    private void showSelectNumberDialog(String disNum, String code, String realNumber) {
        SelectCallNumDialog dialog = new SelectCallNumDialog(mContext);
        dialog.setSelectCallOutListener(new SelectCallNumDialog.OnSelectCallOutListener() {
            @Override
            public void onSelect(DBMyNumberBean myNumberBean) {
                // The choice is remembered, so later calls skip the dialog. A null choice dials
                // with an empty caller number and leaves the field null, so the dialog shows again
                // next time.
                callOutNumberBean = myNumberBean;
                if (callOutNumberBean == null) {
                    toDoCallOut(disNum, code, realNumber, "");
                } else {
                    toDoCallOut(disNum, code, realNumber, myNumberBean.getPhoneNumber());
                }
            }
        });
        dialog.showDialog();
    }

    private void toDoCallOut(String disNumber, String code, String number, String callOutNumber) {
        // 获取当前的账户信息
        AccountBean accountBean = AccountManage.getInstance().getSavedAccount();
        // Without a saved account there is no caller to signal for: the call is not placed.
        if (accountBean == null) {
            return;
        }
        // One random room id ties the call signal to the saved record. The callee is sent as code
        // and number joined without a separator, e.g. "44" and "2071234567" become "442071234567",
        // with the account's sip id as caller.
        String roomId = DataUtils.getRandomID();
        // 取得网络到拨打电话信号
        CallSignalBean signalBean = ConnectionClient.getInstance().sipCallOut(String.valueOf(accountBean.getSip()), (code + number), CallContract.CallType.AUDIO,
                CallContract.IsSip.YES, roomId, CallContract.Direction.out, callOutNumber);
        LogUtils.d(TAG, "toDoCallOut signal = " + signalBean);
        // The record holds only the start time and the room id, and is saved in string form inside
        // the message.
        DBRecordBean recordBean = new DBRecordBean();
        recordBean.setCallTiming(System.currentTimeMillis());
        recordBean.setRoomId(roomId);
        // 保存数据库
        DBMessageBean messageBean = MessageManager.INSTANCE.saveSendSms(callOutNumber, disNumber, code, number, MessageManager.PHONE_TYPE, null, recordBean.toString());
        LogUtils.e(TAG, "toDoCallOut DBMessageBean = " + messageBean);
        // Both the signal and the stored message are handed to the conversation screen.
        Intent intent = new Intent(mContext, ConverseActivity.class);
        intent.putExtra("key_intent_call_signal", signalBean);
        intent.putExtra("key_intent_message", messageBean);
        startActivity(intent);
    }

    private void searchContactToView(String number) {
        // A null result becomes an empty list, so the adapter is cleared instead of keeping old
        // matches.
        List<DBContactBean> contactBeans = ContactManager.INSTANCE.inquireContact(number);
        if (contactBeans == null) {
            contactBeans = new ArrayList<>();
        }
        // Any typed change drops the chosen contact and turns the label back into the add-contact
        // button.
        currentContact = null;
        setCurrentContactToView();
        if (contactKSAdapter != null) {
            contactKSAdapter.replaceData(contactBeans);
        }
    }

    // 禁止弹出系统软键盘
    private void disableShowInput() {
        // On API 10 and below, the field is given no input type. Newer versions try two method
        // names by reflection.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            etNumberInput.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method method;
            // Each attempt has its own try, so a missing method does not stop the other one.
            // Failures are ignored silently.
            try {
                method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(etNumberInput, false);
            } catch (Exception e) {
            }
            try {
                method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(etNumberInput, false);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initialize.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Extra key for the bean passed to DialerActivity.
     */
    private static final String KEY_INTENT_DIALER_DATA = "key_intent_dialer_data";

    /**
     * Static launcher. It needs no fragment instance, only a context able to start activities.
     */
    public static void startDialerActivity(Context context, BaseBean baseBean) {
        Intent intent = new Intent(context, DialerActivity.class);
        intent.putExtra(KEY_INTENT_DIALER_DATA, baseBean);
        context.startActivity(intent);
    }


}
