/*
 * Searches saved SMS history for one phone number. The number arrives as an intent extra and its
 * number part is taken with extractNumFabric. Each change of the search text queries
 * MessageManager for that number and text and shows the results in a single list. An empty query
 * clears the list without querying.
 */
package com.calriza.callsupad.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.NumberFabric;
import com.calriza.callsupad.db.DBMessageBean;
import com.calriza.callsupad.manager.MessageManager;
import com.calriza.callsupad.regulation.MyTextWatcher;
import com.calriza.callsupad.ui.adapter.SMSDetailsAdapter;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.PhoneNumUtils;
import com.calriza.easeandroid.custom.XTitleBar;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryActivity extends BaseTitleActivity {

    private EditText etSearch;
    private RecyclerView rvSmsHistory;
    /**
     * Number exactly as passed in the intent; currentRealNumber holds its parsed number part, and
     * only that part is used in queries.
     */
    private String currentDisNumber;
    private String currentRealNumber;

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.str_search_chat_history);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_search_history;
    }

    @Override
    public void initialize() {
        etSearch = findViewById(R.id.tv_search);
        rvSmsHistory = findViewById(R.id.rv_sms_history);
        rvSmsHistory.setLayoutManager(new LinearLayoutManager(mContext));
        rvSmsHistory.setAdapter(new SMSDetailsAdapter(R.layout.item_sms_details));
        currentDisNumber = getIntent().getStringExtra("key_intent_phone_number");
        NumberFabric numberFabric = PhoneNumUtils.extractNumFabric(currentDisNumber);
        currentRealNumber = numberFabric.getNumber();
        etSearch.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onMyTextChanged(Editable editable) {
                searchSms(editable.toString());
            }
        });
    }

    private void searchSms(String inputSearch) {
        // Null results become an empty list, so replaceData always receives a list.
        if (!TextUtils.isEmpty(inputSearch)) {
            List<DBMessageBean> dbMessageBeans = MessageManager.INSTANCE.searchSmsHistory(currentRealNumber, inputSearch);
            LogUtils.e("messages = " + dbMessageBeans);
            if (dbMessageBeans == null) {
                dbMessageBeans = new ArrayList<>();
            }
            ((SMSDetailsAdapter) rvSmsHistory.getAdapter()).replaceData(dbMessageBeans);
        } else {
            List<DBMessageBean> dbMessageBeans = new ArrayList<>();
            ((SMSDetailsAdapter) rvSmsHistory.getAdapter()).replaceData(dbMessageBeans);
        }
    }
}
