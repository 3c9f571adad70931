/*
 * Reads the owned numbers from AlternateNumberManager each time showDialog runs and shows them as
 * text rows. A row tap optionally stores that number as the default, dismisses the dialog and
 * hands the chosen bean to the listener. Rows and numbers share positions, so the tapped position
 * indexes the list directly. Only showDialog fills the list, so calling show() alone displays an
 * empty list.
 */
package com.calriza.callsupad.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.db.DBMyNumberBean;
import com.calriza.callsupad.manager.AlternateNumberManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick which of the owned numbers goes out as the caller ID, and optionally keep it
 * as the default. With no owned number the listener gets null at once.
 */
public class SelectCallNumDialog extends Dialog {

    public interface OnSelectCallOutListener {
        void onSelect(DBMyNumberBean bean);
    }

    private OnSelectCallOutListener selectCallOutListener;

    public SelectCallNumDialog(Context context) {
        super(context, R.style.GeneralDialogStyle);
        setContentView(R.layout.dialog_select_call_num);
    }

    public void setSelectCallOutListener(OnSelectCallOutListener selectCallOutListener) {
        this.selectCallOutListener = selectCallOutListener;
    }

    public void showDialog() {
        // Final so the item-click listener can index it; it is the same list the rows are built
        // from.
        final List<DBMyNumberBean> numbers = AlternateNumberManager.INSTANCE.findAll();
        if (numbers.isEmpty()) {
            select(null);
            return;
        }
        List<String> rows = new ArrayList<>();
        for (DBMyNumberBean number : numbers) {
            String nickname = number.getNickname();
            // E.g. nickname "Work" with number 15551234 gives "Work  +15551234"; without a
            // nickname, just "+15551234".
            rows.add(TextUtils.isEmpty(nickname) ? "+" + number.getPhoneNumber() : nickname + "  +" + number.getPhoneNumber());
        }
        final CheckBox cbDefault = findViewById(R.id.cb_default);
        ListView lvNumbers = findViewById(R.id.lv_numbers);
        lvNumbers.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        lvNumbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The default is stored before dismissal and before the listener runs, so a
                // listener that reads the default already sees the new one.
                if (cbDefault.isChecked()) {
                    AlternateNumberManager.INSTANCE.setDefaultAlternateNumber(numbers.get(position));
                }
                dismiss();
                select(numbers.get(position));
            }
        });
        show();
    }

    private void select(DBMyNumberBean bean) {
        if (selectCallOutListener != null) {
            selectCallOutListener.onSelect(bean);
        }
    }
}
