package com.calriza.callsupad.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.calriza.callsupad.bean.NumberFabric;
import com.calriza.callsupad.utils.PhoneNumUtils;

/**
 * Phone number field. Keys are entered at the cursor, and every change of a non-empty number is
 * reported split into prefix, country code and number.
 */
public class NumFormatEditText extends EditText {

    public interface OnContentChange {
        void onChange(NumberFabric fabric);
    }

    private OnContentChange onContentChange;

    public NumFormatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onContentChange != null && s.length() > 0) {
                    onContentChange.onChange(getCurrentNumberFabric());
                }
            }
        });
    }

    public void setOnContentChange(OnContentChange onContentChange) {
        this.onContentChange = onContentChange;
    }

    public void setPhone(String phone) {
        setText(phone == null ? "" : phone);
        setSelection(length());
    }

    public void enter(String key) {
        getText().replace(selectionMin(), selectionMax(), key);
    }

    /** Removes the selection, or else the character before the cursor. */
    public void delete() {
        int start = selectionMin();
        int end = selectionMax();
        getText().delete(start == end ? Math.max(start - 1, 0) : start, end);
    }

    /** Bounds of the selection; without one, the end of the text. */
    private int selectionMin() {
        return getSelectionStart() < 0 ? length() : Math.min(getSelectionStart(), getSelectionEnd());
    }

    private int selectionMax() {
        return getSelectionStart() < 0 ? length() : Math.max(getSelectionStart(), getSelectionEnd());
    }

    public void clear() {
        setText("");
    }

    public NumberFabric getCurrentNumberFabric() {
        return PhoneNumUtils.extractNumFabric(getText().toString());
    }
}
