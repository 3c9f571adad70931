/*
 * Builds a new-message screen where the user picks one of their own numbers to send from and one
 * or more recipients, then sends a text to each through NetRequestContract. Typing in the search
 * field lists matching contacts; tapping a contact adds it as a recipient tag. Typed text also
 * becomes a tag when it is ended with Enter, a comma or an asterisk, or when the field loses
 * focus. The send button in EnterSMSView checks sendNumber and the tag list, saves one message per
 * recipient through MessageManager, then sends them. A single send opens the chat screen at once;
 * several go out one after another, each started from the previous request's callback, and the
 * screen closes after the last.
 */
package com.calriza.callsupad.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseBean;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.DisNumberBean;
import com.calriza.callsupad.bean.NumberFabric;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.custom.AutoLineFeedLayoutManager;
import com.calriza.callsupad.custom.EnterSMSView;
import com.calriza.callsupad.custom.SelectCallNumDialog;
import com.calriza.callsupad.custom.SoftKeyBoardHelper;
import com.calriza.callsupad.db.DBContactBean;
import com.calriza.callsupad.db.DBMessageBean;
import com.calriza.callsupad.db.DBMyNumberBean;
import com.calriza.callsupad.domain.chat.ui.ChatActivity;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.manager.AlternateNumberManager;
import com.calriza.callsupad.manager.ContactManager;
import com.calriza.callsupad.manager.MessageManager;
import com.calriza.callsupad.regulation.MyTextWatcher;
import com.calriza.callsupad.ui.adapter.SMSContactAdapter;
import com.calriza.callsupad.ui.adapter.SMSSendContactAdapter;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.PhoneNumUtils;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;

import java.util.ArrayList;
import java.util.List;

public class SMSNewActivity extends BaseTitleActivity implements View.OnClickListener {

    private static final String TAG = SMSNewActivity.class.getSimpleName();

    private EditText etSearch;
    private EnterSMSView enterSMSView;
    private RecyclerView rvContacts;
    private RecyclerView rvSendContacts;
    /**
     * Number the texts are sent from. It is set from the default alternate number at start or by
     * handlerSendNumClick, and while it is null handlerSendClick refuses to send.
     */
    private DBMyNumberBean sendNumber;
    private RecyclerView rvMessages;
    private View vShelf;
    private SoftKeyBoardHelper softKeyBoardHelper;
    private SMSContactAdapter contactAdapter;
    private SMSSendContactAdapter sendContactAdapter;
    /**
     * Queue of saved messages still to be sent in a multi-recipient send. startSendSms takes from
     * index 0, and each request callback checks this list to decide whether to send the next
     * message or close.
     */
    private List<DBMessageBean> messageBeans;

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.str_new_message);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_smsnew;
    }

    @Override
    public void initialize() {
        rvSendContacts = findViewById(R.id.rv_send_contacts);
        rvContacts = findViewById(R.id.rv_contacts);
        rvMessages = findViewById(R.id.rv_messages);
        etSearch = findViewById(R.id.et_search);
        enterSMSView = findViewById(R.id.esv_enter_sms);
        vShelf = findViewById(R.id.v_shelf);

        //为输入发送短信的 view 设置监听
        enterSMSView.setOnAlternateNumberClickListener(() -> {
            handlerSendNumClick();
            return null;
        });
        enterSMSView.setOnSendClickListener(this::handlerSendClick);
        handlerSoftKeyBoardHelper();

        contactAdapter = new SMSContactAdapter(R.layout.item_sms_contact);
        rvContacts.setLayoutManager(new LinearLayoutManager(mContext));
        rvContacts.setAdapter(contactAdapter);

        sendContactAdapter = new SMSSendContactAdapter(R.layout.item_sms_send_contact);
        rvSendContacts.setLayoutManager(new AutoLineFeedLayoutManager());
        rvSendContacts.setAdapter(sendContactAdapter);

        etSearch.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onMyTextChanged(Editable editable) {
                searchContactsToView(editable.toString());
            }
        });
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus commits whatever was typed as a recipient tag, so a number entered
                // without Enter is still added.
                if (!hasFocus) {
                    addSendTagByNumber();
                }
            }
        });
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtils.d(TAG, "setOnKeyListener");
                // Fires for any key released while the field is empty, not only delete, and asks
                // the adapter to remove its selected tag. Returning false lets the EditText still
                // handle the key.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (etSearch.getText().length() < 1) {
                        if (sendContactAdapter != null) {
                            sendContactAdapter.deleteSelectPosition();
                        }
                    }
                }
                return false;
            }
        });
        contactAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's data is the DBContactBean list set by searchContactsToView, so the
                // cast holds; the field is cleared so the next search starts fresh.
                DBContactBean dbContactBean = (DBContactBean) adapter.getData().get(position);
                addSendSMSContacts(dbContactBean);
                etSearch.setText("");
            }
        });
        // A null default leaves sending blocked until a number is chosen. The empty query then
        // fills the contact list before any typing.
        sendNumber = AlternateNumberManager.INSTANCE.getDefaultAlternateNumber();
        enterSMSView.refreshUI(sendNumber, null);
        searchContactsToView("");
    }

    private boolean handlerSendClick(String content) {
        if (sendNumber == null) {
            ToastUtil.show(R.string.str_select_send_sms_num_hint);
            return false;
        }
        // Typed text that has no tag yet is not sent: with an empty tag list but text in the
        // field, the else branch below shows a toast instead. False is returned whenever nothing
        // is sent.
        if (DataUtils.isEmpty(sendContactAdapter.getData()) && TextUtils.isEmpty(etSearch.getText().toString())) {
            ToastUtil.show(R.string.str_please_set_recipient);
            return false;
        }
        List<BaseBean> sendContacts = sendContactAdapter.getData();
        if (!DataUtils.isEmpty(sendContacts)) {
            sendSmss(sendContacts, content);
            return true;
        } else {
            ToastUtil.show(R.string.str_number_not_empty);
            return false;
        }
    }

    /**
     * One recipient: the message is saved, sent and opened in ChatActivity, and this screen closes.
     * Several recipients: each message is saved, queued and sent in turn. Null results from
     * createSMS are left out of the queue.
     */
    private void sendSmss(List<BaseBean> sendContacts, String content) {
        if (sendContacts.size() == 1) {
            DBMessageBean message = createSMS(sendContacts.get(0), content);
            // The sender is the message's MNum and the destination is its code joined to its
            // number, e.g. code "1" and number "5550100" give "15550100".
            sendMessage(message.getMNum(), message.getHCode() + message.getHNum(), content);
            ChatActivity.startThisActivity(mContext, message);
            finish();
        } else {
            messageBeans = new ArrayList<>();
            for (BaseBean baseBean : sendContacts) {
                DBMessageBean message = createSMS(baseBean, content);
                if (message != null) {
                    messageBeans.add(message);
                }
            }
            // The loading view stays up until the last request's callback hides it.
            showLoading();
            startSendSms();
        }
    }

    private void startSendSms() {
        if (!DataUtils.isEmpty(messageBeans)) {
            // Taking the head sends messages in recipient order with one request in flight at a
            // time, since the next call comes from sendMessage's callback. With saved messages A,
            // B, C: A is sent leaving [B, C], its callback sends B leaving [C], B's callback sends
            // C leaving [], and C's callback closes the screen.
            final DBMessageBean dbMessageBean = messageBeans.get(0);
            messageBeans.remove(0);
            LogUtils.e("发送的短信是:" + dbMessageBean);
            sendMessage(dbMessageBean.getMNum(), dbMessageBean.getHCode() + dbMessageBean.getHNum(), dbMessageBean.getContent());
        }
    }

    private DBMessageBean createSMS(BaseBean bean, String content) {
        // Contact tags already carry a code and a local number; typed tags are split from their
        // display string by extractNumFabric. Either way an empty code falls back to the country
        // code for sendNumber's ISO, so sendNumber must be set here. Any other bean type yields
        // null.
        if (bean instanceof DBContactBean) {
            DBContactBean dbContactBean = (DBContactBean) bean;
            String hCode = dbContactBean.getCode();
            if (TextUtils.isEmpty(hCode)) {
                hCode = PhoneNumUtils.getCountryCodeByIso(sendNumber.getIso());
            }
            return MessageManager.INSTANCE.saveSendSms(sendNumber.getPhoneNumber(),
                    dbContactBean.getDisplayNumber(), hCode, dbContactBean.getNumber(),
                    MessageManager.MESSAGE_TYPE, content, null);
        } else if (bean instanceof DisNumberBean) {
            DisNumberBean disNumberBean = (DisNumberBean) bean;
            NumberFabric numberFabric = PhoneNumUtils.extractNumFabric(disNumberBean.getDisNumber());
            String hCode = numberFabric.getCode();
            if (TextUtils.isEmpty(hCode)) {
                hCode = PhoneNumUtils.getCountryCodeByIso(sendNumber.getIso());
            }
            return MessageManager.INSTANCE.saveSendSms(sendNumber.getPhoneNumber(),
                    disNumberBean.getDisNumber(), hCode, numberFabric.getNumber(),
                    MessageManager.MESSAGE_TYPE, content, null);
        }
        return null;
    }


    /**
     * No owned numbers shows a toast. Exactly one becomes sendNumber. Only with more than one is
     * the picker dialog shown.
     */
    private void handlerSendNumClick() {

        List<DBMyNumberBean> dbMyNumberBeans = AlternateNumberManager.INSTANCE.findAll();
        if (DataUtils.isEmpty(dbMyNumberBeans)) {
            ToastUtil.show(R.string.str_not_purchased_num_hint);
            return;
        } else {
            if (dbMyNumberBeans.size() > 1) {
                SelectCallNumDialog selectCallNumDialog = new SelectCallNumDialog(mContext);
                selectCallNumDialog.setSelectCallOutListener(new SelectCallNumDialog.OnSelectCallOutListener() {
                    @Override
                    public void onSelect(DBMyNumberBean item) {
                        sendNumber = item;
                        enterSMSView.refreshUI(sendNumber, null);
                    }
                });
                selectCallNumDialog.showDialog();
            } else {
                sendNumber = dbMyNumberBeans.get(0);
                enterSMSView.refreshUI(sendNumber, null);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Commits the typed text as a tag, the same as losing focus.
            case R.id.v_hook:
                addSendTagByNumber();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handles every Enter event, both press and release, before the focused view sees it. On
        // press, typed "123" becomes "123," so searchContactsToView adds a "123" tag and clears
        // the field. On release only "," is passed, so no tag is added. Returning true keeps Enter
        // from reaching the EditText.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            searchContactsToView(etSearch.getText() + ",");
            etSearch.setText("");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void sendMessage(String callNumber, String toNumber, String content) {
        // The callback advances the queue on every response, success or not, since responseBean is
        // only logged.
        NetRequestContract.getInstance().reqSmsSend(callNumber, toNumber, content, new Back<String>() {
            @Override
            public void onBack(ResponseBean<String> responseBean) {
                LogUtils.d(TAG, "sendMessage = " + responseBean);
                if (!DataUtils.isEmpty(messageBeans)) {
                    startSendSms();
                } else {
                    // hideLoading and finish are posted with runOnUiThread, so they run on the UI
                    // thread whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * 添加发送联系人到群发列表
     *
     * @param contact
     */
    private void addSendSMSContacts(DBContactBean contact) {
        if (sendContactAdapter != null && contact != null) {
            List<BaseBean> baseBeans = sendContactAdapter.getData();
            // A null list is swapped for an empty one only so contains can run; addData still adds
            // to the adapter itself. Duplicates are judged by the beans' equals.
            if (baseBeans == null) {
                baseBeans = new ArrayList<>();
            }
            //判断是否重复
            if (!baseBeans.contains(contact)) {
                sendContactAdapter.addData(contact);
            } else {
                ToastUtil.show(R.string.str_duplicate_number_removed);
            }
        }
    }

    /**
     * 通过直接输入的号码添加发送人
     */
    private void addSendTagByNumber() {
        if (sendContactAdapter != null) {
            String number = etSearch.getText().toString();
            if (!TextUtils.isEmpty(number)) {
                // Unlike addSendSMSContacts, no duplicate check is made, and the text is kept
                // exactly as typed.
                DisNumberBean disNumberBean = new DisNumberBean(number);
                sendContactAdapter.addData(disNumberBean);
                etSearch.setText("");
            }
        }
    }

    private void searchContactsToView(String input) {
        LogUtils.d(TAG, "searchContactsToView input = " + input);
        if (input == null) {
            input = "";
        }
        // Input containing "*" or "," (Enter appends one) counts as a finished number: both are
        // removed and a tag is added. Clearing the field then calls back here with "", which has
        // neither, so the calls end there. Other input queries the contacts.
        if (input.contains("*") || input.contains(",")) {
            // E.g. "12*3," becomes "123". Input made only of separators adds no tag but still
            // clears the field.
            String number = input.replace("*", "").replace(",", "");
            if (!TextUtils.isEmpty(number)) {
                DisNumberBean disNumberBean = new DisNumberBean(number);
                sendContactAdapter.addData(disNumberBean);
            }
            etSearch.setText("");
        } else {
            List<DBContactBean> dbContacts = ContactManager.INSTANCE.inquireContact(input);
            // A null result becomes an empty list, so replaceData always receives a list and
            // clears the rows when nothing matches.
            if (dbContacts == null) {
                dbContacts = new ArrayList<>();
            }
            LogUtils.d(TAG, "dbContacts size = " + dbContacts.size());
            if (contactAdapter != null) {
                contactAdapter.replaceData(dbContacts);
            }
        }
    }

    /**
     * 当键盘显示的时候要改变 vShelf 的高度
     */
    private void handlerSoftKeyBoardHelper() {
        softKeyBoardHelper = new SoftKeyBoardHelper(this);
        softKeyBoardHelper.setListener((isShow, keyboardHeight) -> {
            // On each keyboard change the spacer's height is set to the reported keyboard height,
            // whether the keyboard is shown or hidden. The cast requires vShelf to sit inside a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vShelf.getLayoutParams();
            layoutParams.height = keyboardHeight;
            vShelf.setLayoutParams(layoutParams);
        });
    }
}
