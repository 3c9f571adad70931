/*
 * Runs the dial screen. An on-screen keypad writes into a formatting number field. Each change
 * reruns a contact search, may switch the current country from a code found in the number, and
 * re-queries the per-minute point rate on a background task. The rate and the saved account's
 * points give the credits and available-minutes text. Placing a call passes several checks, picks
 * a caller number (the default alternate number or one chosen in a dialog), sends a SIP call-out
 * signal, saves a message record and opens the call screen. The country and contact pickers report
 * back through onActivityResult, and the launching intent can preload a contact, message, record
 * or number.
 */
package com.calriza.callsupad.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseBean;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.CallSignalBean;
import com.calriza.callsupad.bean.DisMessageBean;
import com.calriza.callsupad.bean.DisNumberBean;
import com.calriza.callsupad.bean.DisRecordBean;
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
import com.calriza.callsupad.ui.adapter.ContactKSAdapter;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.PhoneNumUtils;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for the flag, country name, contacts icon, call button, delete
 * button and contact-name label. It is subscribed to EventBus from initialize until onDestroy.
 */
public class DialerActivity extends BaseTitleActivity implements View.OnClickListener {

    private static final String TAG = "DialerActivity";

    private ImageView ivNationalFlag;
    private ImageView ivContact;
    private TextView tvCountryName;
    private KeyboardView keyboardView;
    private ImageView ivCall;
    private ImageView ivDelete;
    private NumFormatEditText etNumberInput;
    /**
     * Country whose code is used as the fallback prefix whenever the entered number carries no
     * code of its own; setCurrentCountryToView reloads it from PhoneNumUtils each time it runs.
     */
    private DBCountryBean currentCountry;
    /**
     * Contact whose name labels the dialed number; the contact search sets it back to null on
     * every keypress or delete.
     */
    private DBContactBean currentContact;
    private ContactKSAdapter contactKSAdapter;
    private TextView tvContactName;
    private RecyclerView rvContacts;
    private TextView tvCountryCode;
    private TextView tvRate;
    private TextView tvAvailableTime;
    /**
     * Last rate fetched; it is assigned on the background thread of asyncGetRateToView and read by
     * callOut to decide whether a call may be placed at all.
     */
    private DBRateBean currentRate;
    private NumRunTextView rtvCredits;
    /**
     * Caller number for outgoing calls; when it is null or its phone number is empty, callOut asks
     * through a dialog and keeps the choice for later calls.
     */
    private DBMyNumberBean callOutNumberBean;

    /**
     * Request codes that onActivityResult uses to tell the country picker's result from the
     * contact picker's.
     */
    private static final int REQUEST_COUNTRY_CODE = 11;
    private static final int REQUEST_CONTACT_CODE = 12;
    /**
     * Extra holding a BaseBean; initialize handles a DBContactBean, DisMessageBean, DisRecordBean
     * or DisNumberBean under this key and ignores any other type.
     */
    private static final String KEY_INTENT_DIALER_DATA = "key_intent_dialer_data";


    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.str_dial);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_dialer;
    }

    @Override
    public void initialize() {
        // The guard keeps a repeated initialize from registering twice; onDestroy undoes the
        // registration with the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        ivNationalFlag = findViewById(R.id.iv_national_flag);
        tvCountryName = findViewById(R.id.tv_country_name);
        tvCountryCode = findViewById(R.id.tv_country_code);
        keyboardView = findViewById(R.id.keyboard_view);
        ivContact = findViewById(R.id.iv_contact);
        ivCall = findViewById(R.id.iv_call);
        ivDelete = findViewById(R.id.iv_delete);
        etNumberInput = findViewById(R.id.et_number);
        tvContactName = findViewById(R.id.tv_contact_name);
        rvContacts = findViewById(R.id.rv_contacts);
        tvRate = findViewById(R.id.tv_rate);
        tvAvailableTime = findViewById(R.id.tv_available_time);
        rtvCredits = findViewById(R.id.rtv_credits);

        ivNationalFlag.setOnClickListener(this);
        tvCountryName.setOnClickListener(this);
        ivContact.setOnClickListener(this);
        ivCall.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        tvContactName.setOnClickListener(this);


        //初始化搜索出来的联系人的列表
        contactKSAdapter = new ContactKSAdapter(R.layout.item_contact_ks);
        // Horizontal strip showing the contacts that match the digits typed so far.
        rvContacts.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rvContacts.setAdapter(contactKSAdapter);

        //初始化 数字键盘
        keyboardView.setKeypadTone(true);
        keyboardView.setSoundPoolManager(SoundPoolManage.getInstance());
        keyboardView.setOnEnterListener(new KeyboardView.OnEnterListener() {
            @Override
            public void onEnter(String key) {
                // Each keypad press goes into the field first, then the search runs over the whole
                // field text, which also clears the picked contact.
                etNumberInput.enter(key);
                //搜索联系人
                searchContactToView(etNumberInput.getText().toString());
            }
        });

        //设置当前国家
        setCurrentCountryToView();
        // Queried before a number from the intent is put in the field, so that number's rate comes last.
        asyncGetCountryRateToView();

        //电话号码 输入内容改变 进行暗号判断， 然后根据暗号 设置当前的国家，
        etNumberInput.setOnContentChange(new NumFormatEditText.OnContentChange() {
            @Override
            public void onChange(NumberFabric numberFabric) {
                LogUtils.d(TAG, "onChange NumberFabric = " + numberFabric);
                // A null fabric leaves the country and the shown rate as they were.
                if (numberFabric != null) {

                    DBCountryBean dbCountryBean = PhoneNumUtils.getCountryByCode(numberFabric.getCode());
                    // The country switches only when the code maps to a known country. It is saved
                    // before setCurrentCountryToView, because that method reloads the field from
                    // PhoneNumUtils and would otherwise put the old country back.
                    if (dbCountryBean != null) {
                        currentCountry = dbCountryBean;
                        PhoneNumUtils.saveCurrentCountry(currentCountry);
                        setCurrentCountryToView();
                    }

                    LogUtils.d(TAG, "currentCountry = " + currentCountry);

                    String disCode = numberFabric.getCode();
                    // With no code in the number, the current country's code is prefixed: an empty
                    // code, number "5551234" and country code "44" query the rate for "445551234".
                    if (TextUtils.isEmpty(disCode)){
                        disCode = currentCountry.getCountryCode();
                    }

                    String disNumber = disCode + numberFabric.getNumber();
                    asyncGetRateToView(disNumber);
                }
            }
        });

        ivDelete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed rather than claiming it.
                etNumberInput.clear();
                return false;
            }
        });

        contactKSAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Picking a suggested contact labels it and puts its display number into the
                // field.
                DBContactBean dbContactBean = (DBContactBean) adapter.getData().get(position);
                if (dbContactBean != null) {
                    currentContact = dbContactBean;
                    setCurrentContactToView();
                    etNumberInput.setPhone(dbContactBean.getDisplayNumber());
                }
            }
        });

        //判断跳转过来时 携带的数据
        BaseBean baseBean = (BaseBean) getIntent().getSerializableExtra(KEY_INTENT_DIALER_DATA);
        if (baseBean != null) {
            if (baseBean instanceof DBContactBean) {
                currentContact = (DBContactBean) baseBean;
                setCurrentContactToView();
                etNumberInput.setPhone(currentContact.getDisplayNumber());
            } else if (baseBean instanceof DisMessageBean) {
                DisMessageBean disMessageBean = (DisMessageBean) baseBean;
                // Messages and records carry a name and id, so the label shows the name when the
                // id is non-zero and otherwise offers to add a contact.
                setCurrentCallDataToView(disMessageBean.getHDisNum(), disMessageBean.getName(), disMessageBean.getBid());
                etNumberInput.setPhone(disMessageBean.getHDisNum());
            } else if (baseBean instanceof DisRecordBean) {
                DisRecordBean disRecordBean = (DisRecordBean) baseBean;
                setCurrentCallDataToView(disRecordBean.getDisplayNumber(), disRecordBean.getName(), disRecordBean.getBid());
                etNumberInput.setPhone(disRecordBean.getDisplayNumber());
            } else if (baseBean instanceof DisNumberBean) {
                DisNumberBean disNumberBean = (DisNumberBean) baseBean;
                // A bare number has no stored contact, so id 0 leaves the label enabled as "add
                // contact".
                setCurrentCallDataToView(disNumberBean.getDisNumber(), "", 0);
                etNumberInput.setPhone(disNumberBean.getDisNumber());
            }
        }

        // The custom keypad is meant to be the only input, so the system soft keyboard is kept
        // from opening on focus.
        disableShowInput();

        //更新费率
        setRateDataToView(currentRate);
        //设置余额点数
        setPointToView();

        // Read last; if no default alternate number exists, the first call opens the caller-number
        // dialog.
        callOutNumberBean = AlternateNumberManager.INSTANCE.getDefaultAlternateNumber();
    }

    /**
     * 异步获取费率到视图
     */
    private void asyncGetRateToView(final String disNumber) {
        // Each call starts a new task that runs the query off the main thread and then posts the
        // view update back with runOnUiThread.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                //获取当前国家的费率
                currentRate = RateManage.getInstance().queryCycleRateByNumber(disNumber, currentCountry);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //设置进视图
                        setRateDataToView(currentRate);
                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * The current country's rate (its code alone), as before any number is typed.
     */
    private void asyncGetCountryRateToView() {
        // With no current country nothing is queried, and the rate text keeps its previous
        // content.
        if (currentCountry != null) {
            asyncGetRateToView(currentCountry.getCountryCode());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_national_flag:
            case R.id.tv_country_name:
                // The picked country comes back under REQUEST_COUNTRY_CODE.
                startActivityForResult(new Intent(mContext, CountryChoiceActivity.class), REQUEST_COUNTRY_CODE);
                break;
            case R.id.iv_contact:
                startActivityForResult(new Intent(mContext, ContactActivity.class), REQUEST_CONTACT_CODE);
                break;
            case R.id.tv_contact_name:
                // setCurrentCallDataToView enables this label only when there is no stored contact
                // (id 0), so the click is reachable only in that state.
                addNumberToContact();
                break;
            case R.id.iv_call:
                callOut();
                break;
            case R.id.iv_delete:
                // Deleting reruns the search just as a keypress does.
                etNumberInput.delete();
                //搜索联系人
                searchContactToView(etNumberInput.getText().toString());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAccount(EventAccount eventAccount) {
        // Only the credits are refreshed here; the available minutes are recomputed on the next
        // setRateDataToView.
        setPointToView();
    }

    /**
     * 添加号码到通讯录
     */
    private void addNumberToContact() {
        NumberFabric currentNumberFabric = etNumberInput.getCurrentNumberFabric();
        if (currentNumberFabric != null) {
            // The existence check uses the number without its code, while the add screen receives
            // the display number.
            if (!TextUtils.isEmpty(currentNumberFabric.getNumber())) {
                String number = currentNumberFabric.getNumber();
                DBContactBean dbContactBean = ContactManager.INSTANCE.inquireContactByNumber(number);
                if (dbContactBean != null) {
                    ToastUtil.show(R.string.str_contact_already_exists);
                } else {
                    Intent intent = new Intent(mContext, ContactUpdateActivity.class);
                    intent.putExtra("key_intent_phone_number", currentNumberFabric.getDisNumber());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 将积分设置到视图中
     */
    private void setPointToView() {
        AccountBean savedAccount = AccountManage.getInstance().getSavedAccount();
        if (savedAccount != null) {
            rtvCredits.setContent(String.valueOf(savedAccount.getTotalPoints()));
        } else {
            rtvCredits.setContent("0");
        }
    }

    /**
     * 呼出
     */
    private void callOut() {
        NumberFabric currentNumberFabric = etNumberInput.getCurrentNumberFabric();
        LogUtils.e("NumberFabric = " + currentNumberFabric);
        // The checks run in order: a non-empty display number, a usable rate, the low-limit rule,
        // then the same-number rule. The first one that fails shows its message and no call is
        // placed.
        if (currentNumberFabric != null && !TextUtils.isEmpty(currentNumberFabric.getDisNumber())) {
            //检查是否有费率
            if (currentRate != null && !currentRate.getPoint().equals("0")) {

                //检查低余额保护
                if (RiskDefenseManage.isLowLimitRule()){
                    new DialogGeneral.Builder()
                            .setContext(mContext)
                            .setMessage(R.string.str_low_limit_rule_hint)
                            .setConfirm(R.string.str_i_know)
                            .setSingle(true)
                            .build()
                            .show();
                    return;
                }

                //检查是否骚扰号码
                if (RiskDefenseManage.isSameLimitRule(currentNumberFabric.getNumber())){
                    new DialogGeneral.Builder()
                            .setContext(mContext)
                            .setMessage(R.string.str_harass_limit_rule_hint)
                            .setConfirm(R.string.str_i_know)
                            .setSingle(true)
                            .build()
                            .show();
                    return;
                }

                String disNum = currentNumberFabric.getDisNumber();
                String realNumber = currentNumberFabric.getNumber();
                String code;
                // As in onChange, an empty code falls back to the current country's code.
                if (TextUtils.isEmpty(currentNumberFabric.getCode())){
                    code = currentCountry.getCountryCode();
                }else{
                    code = currentNumberFabric.getCode();
                }

                if (callOutNumberBean == null || TextUtils.isEmpty(callOutNumberBean.getPhoneNumber())){
                    showSelectNumberDialog(disNum, code, realNumber);
                }else{
                    toDoCallOut(disNum, code, realNumber, callOutNumberBean.getPhoneNumber());
                }
            } else {
                ToastUtil.show(R.string.str_cant_call_the_area_temporarily);
            }
        } else {
            ToastUtil.show(R.string.str_number_not_empty);
        }
    }

    /**
     * 显示选择呼出号码的dialog
     */
    private void showSelectNumberDialog(String disNum, String code, String realNumber) {
        SelectCallNumDialog selectCallNumDialog = new SelectCallNumDialog(mContext);
        selectCallNumDialog.setSelectCallOutListener(new SelectCallNumDialog.OnSelectCallOutListener() {
            @Override
            public void onSelect(DBMyNumberBean dbMyNumberBean) {
                callOutNumberBean = dbMyNumberBean;
                // A null selection still places the call with an empty caller number. The null is
                // stored too, so the next call opens the dialog again.
                if (callOutNumberBean == null) {
                    toDoCallOut(disNum, code, realNumber, "");
                }else{
                    toDoCallOut(disNum, code, realNumber, dbMyNumberBean.getPhoneNumber());
                }
            }
        });
        selectCallNumDialog.showDialog();
    }

    /**
     * 具体执行呼出操作
     */
    private void toDoCallOut(String disNum, String code, String realNumber, String callerNum) {
        // The dialed string is the code joined to the bare number, e.g. "44" and "5551234" give
        // "445551234".
        String disNumber = code + realNumber;
        AccountBean savedAccount = AccountManage.getInstance().getSavedAccount();
        // Without a saved account there is no caller to signal for: the call is not placed.
        if (savedAccount == null) {
            return;
        }
        // The same random room id goes into the signal and into the record, linking the saved
        // message to this call.
        String roomId = DataUtils.getRandomID();
        CallSignalBean callSignalBean = ConnectionClient.getInstance().sipCallOut(String.valueOf(savedAccount.getSip()),
                disNumber, CallContract.CallType.AUDIO, CallContract.IsSip.YES, roomId, CallContract.Direction.out, callerNum);
        LogUtils.d(TAG, "toDoCallOut signal = " + callSignalBean);

        DBRecordBean dbRecordBean = new DBRecordBean();
        dbRecordBean.setCallTiming(System.currentTimeMillis());
        dbRecordBean.setRoomId(roomId);
        // The record is stored inside the message as its toString text.
        DBMessageBean dbMessageBean = MessageManager.INSTANCE.saveSendSms(callerNum, disNum, code, realNumber, MessageManager.PHONE_TYPE, null, dbRecordBean.toString());
        LogUtils.e(TAG, "toDoCallOut DBMessageBean = " + dbMessageBean);
        //跳转到通话页面
        Intent intent = new Intent(mContext, ConverseActivity.class);
        intent.putExtra("key_intent_call_signal", callSignalBean);
        intent.putExtra("key_intent_message", dbMessageBean);
        startActivity(intent);
    }

    /**
     * 将费率设置到视图上
     */
    private void setRateDataToView(DBRateBean currentRate) {

        // Default rate used when currentRate is null or its point value is "0".
        String rate = "2";

        if (currentRate != null && !currentRate.getPoint().equals("0")) {
            rate = currentRate.getPoint();
        }

        //计算可用的通话时间
        String availableTime = "--";
        AccountBean savedAccount = AccountManage.getInstance().getSavedAccount();//获取已经保存的积分

        if (savedAccount != null) {
            //计算时间
            long points = savedAccount.getTotalPoints();//总点数
            // The point value is parsed as an int, so it must be plain numeric text.
            long pointsPerMinute = Integer.parseInt(rate);//每分钟的费率
            // Integer division: 100 points at rate "3" gives 33 minutes, and at the default "2"
            // gives 50. With no saved account the text stays "--".
            long count = points / pointsPerMinute;//计算后时间
            availableTime = count + "";
        }

        LogUtils.d(TAG, "setRateDataToView rateValue = " + rate + "  time = " + availableTime);

        //格式化文本
        String strRate = String.format(getResources().getString(R.string.str_credits_min), rate);
        String strAvailableTime = String.format(getResources().getString(R.string.str_available_mins), availableTime);
        //设置进视图中
        tvRate.setText(strRate);
        tvAvailableTime.setText(strAvailableTime);
    }

    /**
     * 设置当前国家到视图
     */
    private void setCurrentCountryToView() {
        // The field is replaced by the saved country, so callers must save a new country before
        // calling this.
        currentCountry = PhoneNumUtils.getCurrentCountry();

        LogUtils.d(TAG, "setCurrentCountryToView currentCountry = " + currentCountry);

        // With no saved country the flag, name and code views keep their old content.
        if (null == currentCountry)
            return;
        //设置当前国家进去
        ivNationalFlag.setImageResource(DataUtils.getResIdByIso(currentCountry.getIso(), mContext));
        tvCountryName.setText(currentCountry.getCountry_us());
        tvCountryCode.setText(currentCountry.getCountryCode());
    }

    /**
     * 将当前联系人设置到视图中
     */
    private void setCurrentContactToView() {
        // A null contact resets the label to the "add contact" state through id 0.
        if (currentContact != null) {
            //显示联系人名称
            setCurrentCallDataToView(currentContact.getDisplayNumber(), currentContact.getName(), currentContact.getId());
        } else {
            //显示为空
            setCurrentCallDataToView("", "", 0);
        }
    }

    /**
     * 设置当前联系人到视图中
     */
    private void setCurrentCallDataToView(String disNum, String name, long id) {
        // Id 0 means no stored contact: the label is enabled and invites adding one. Otherwise it
        // shows the name and cannot be clicked.
        if (id == 0) {
            tvContactName.setEnabled(true);
            tvContactName.setText(R.string.str_add_contact);
        } else {
            tvContactName.setEnabled(false);
            tvContactName.setText(name);
        }
    }

    /**
     * 搜索联系人到视图界面
     */
    private void searchContactToView(String keyWord) {
        // A null result becomes an empty list so the adapter clears its old matches.
        List<DBContactBean> dbContactBeans = ContactManager.INSTANCE.inquireContact(keyWord);
        if (dbContactBeans == null) {
            dbContactBeans = new ArrayList<>();
        }
        // Any new text invalidates a previously picked contact.
        currentContact = null;
        setCurrentContactToView();
        if (contactKSAdapter != null) {
            contactKSAdapter.replaceData(dbContactBeans);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "onActivityResult request:" + requestCode + "  result:" + resultCode + "  intent:" + data);
        // A cancelled picker changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_COUNTRY_CODE:
                    // Saved first because setCurrentCountryToView reloads the country from
                    // PhoneNumUtils.
                    currentCountry = (DBCountryBean) data.getSerializableExtra("key_country_code");
                    PhoneNumUtils.saveCurrentCountry(currentCountry);

                    setCurrentCountryToView();
                    // The rate is re-queried with the new country's code alone.
                    asyncGetCountryRateToView();
                    break;

                case REQUEST_CONTACT_CODE:
                    currentContact = (DBContactBean) data.getSerializableExtra("key_contact_data");
                    LogUtils.d(TAG, "currentContact = " + currentContact);
                    setCurrentContactToView();
                    // The picked contact's display number replaces the field content.
                    etNumberInput.setPhone(currentContact.getDisplayNumber());
                    break;
            }
        }

    }

    /**
     * 禁止键盘弹出
     */
    private void disableShowInput() {
        // On API 10 and below, input type TYPE_NULL keeps the keyboard from showing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            etNumberInput.setInputType(android.text.InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method method;
            try {
                // Both methods are looked up by name with reflection. Each attempt is separate and
                // its failure is ignored, so whichever one exists on the device takes effect.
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
        // Same guard as the registration in initialize.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
