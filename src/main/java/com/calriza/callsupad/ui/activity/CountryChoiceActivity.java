/*
 * Shows countries from PhoneNumUtils.inquireCountryCode, queries again with the trimmed search
 * text on each change, and returns the tapped DBCountryBean. Each row shows a flag looked up by
 * ISO code, the country name and the dialing code with a plus sign. The list first loads with an
 * empty key, before any typing.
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
import com.calriza.callsupad.db.DBCountryBean;
import com.calriza.callsupad.regulation.MyTextWatcher;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.PhoneNumUtils;
import com.calriza.easeandroid.custom.XTitleBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Picks a dialing country from the seeded table (search by name or code); the result carries it
 * as "key_country_code".
 */
public class CountryChoiceActivity extends BaseTitleActivity {

    private BaseQuickAdapter<DBCountryBean, BaseViewHolder> adapter;

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.str_choose_country);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_country_choice;
    }

    @Override
    public void initialize() {
        RecyclerView rvCountry = findViewById(R.id.rv_country);
        EditText etSearch = findViewById(R.id.et_search);
        adapter = new BaseQuickAdapter<DBCountryBean, BaseViewHolder>(R.layout.item_country) {
            @Override
            protected void convert(BaseViewHolder helper, DBCountryBean item) {
                // The flag image is looked up by the country's ISO code through DataUtils.
                helper.setImageResource(R.id.iv_flag, DataUtils.getResIdByIso(item.getIso(), mContext));
                helper.setText(R.id.tv_name, item.getCountry_us());
                // Example: a country code of 44 is shown as "+44".
                helper.setText(R.id.tv_code, "+" + item.getCountryCode());
            }
        };
        rvCountry.setLayoutManager(new LinearLayoutManager(mContext));
        rvCountry.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // The whole bean is returned under this key, not just the code; the position
                // indexes the current filtered list.
                setResult(RESULT_OK, new Intent().putExtra("key_country_code", adapter.getData().get(position)));
                finish();
            }
        });
        etSearch.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onMyTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        search("");
    }

    private void search(String key) {
        // replaceData swaps the full list, so rows and click positions follow the latest key.
        List<DBCountryBean> countries = PhoneNumUtils.inquireCountryCode(key);
        adapter.replaceData(countries);
    }
}
