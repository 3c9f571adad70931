/*
 * Lists blocked numbers by their display number. A tap on a row's remove button goes to the
 * registered OnRemoveClickListener with the row and its position. The adapter removes nothing
 * itself.
 */
package com.calriza.callsupad.ui.adapter;

import android.view.View;

import com.calriza.callsupad.R;
import com.calriza.callsupad.db.DBNumFunctionBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Blocked numbers; the remove button hands the row to the listener.
 */
public class BlockedAdapter extends BaseQuickAdapter<DBNumFunctionBean, BaseViewHolder> {

    /**
     * Optional. While it is null, remove taps do nothing.
     */
    private OnRemoveClickListener removeClickListener;

    public interface OnRemoveClickListener {
        void onRemove(DBNumFunctionBean bean, int position);
    }

    public BlockedAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setRemoveClickListener(OnRemoveClickListener listener) {
        this.removeClickListener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final DBNumFunctionBean item) {
        helper.setText(R.id.tv_number, item.getDisNumber());
        helper.setOnClickListener(R.id.tv_remove, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeClickListener != null) {
                    // The position is read when the button is clicked, not when the row was bound,
                    // so it reflects the latest layout even after earlier rows have been removed.
                    removeClickListener.onRemove(item, helper.getLayoutPosition());
                }
            }
        });
    }
}
