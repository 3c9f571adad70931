/*
 * Lists the app's stored contacts from ContactManager, filtered live by the trimmed search text,
 * and returns the tapped one to the caller as the activity result. The list first loads with an
 * empty query. Each text change replaces the whole adapter data, so the positions a click receives
 * always index the latest query's results.
 */
package com.calriza.callsupad.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.db.DBContactBean;
import com.calriza.callsupad.manager.ContactManager;
import com.calriza.callsupad.regulation.MyTextWatcher;
import com.calriza.callsupad.ui.adapter.SMSContactAdapter;
import com.calriza.easeandroid.custom.XTitleBar;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Picks one of the app's contacts for the dialer; the result carries it as "key_contact_data".
 */
public class ContactActivity extends BaseTitleActivity {

    private SMSContactAdapter adapter;

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.lb_contacts);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_contact;
    }

    @Override
    public void initialize() {
        RecyclerView rvContacts = findViewById(R.id.rv_contacts);
        EditText etSearch = findViewById(R.id.et_search);
        adapter = new SMSContactAdapter(R.layout.item_sms_contact);
        rvContacts.setLayoutManager(new LinearLayoutManager(mContext));
        rvContacts.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // The position indexes the adapter's current data, which the latest search
                // replaced, so this is the contact in the row that was tapped.
                DBContactBean contact = adapter.getData().get(position);
                setResult(RESULT_OK, new Intent().putExtra("key_contact_data", contact));
                finish();
            }
        });
        etSearch.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onMyTextChanged(Editable s) {
                adapter.replaceData(ContactManager.INSTANCE.inquireContact(s.toString().trim()));
            }
        });
        // An empty key fills the list before anything is typed; what inquireContact returns for it
        // is up to ContactManager.
        adapter.replaceData(ContactManager.INSTANCE.inquireContact(""));
    }
}
