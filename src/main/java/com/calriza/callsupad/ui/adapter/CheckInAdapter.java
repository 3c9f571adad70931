/*
 * Binds the day's check-in slots, each with a start hour, an end hour and points. Each slot's
 * state comes from two inputs set from outside: the current hour and today's record of checked-in
 * slot positions. Both setters redraw every row. A tap reports the row position and whether a
 * check-in is allowed now, and the listener decides what to do.
 */
package com.calriza.callsupad.ui.adapter;

import android.view.View;

import com.calriza.callsupad.R;
import com.calriza.callsupad.bean.CheckInDataBean;
import com.calriza.callsupad.bean.CheckInRecordBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.Locale;

/**
 * The day's check-in slots. A slot is available only while the current hour is inside it and it
 * is not in today's record.
 */
public class CheckInAdapter extends BaseQuickAdapter<CheckInDataBean, BaseViewHolder> {

    private int currentHour;
    private CheckInRecordBean checkInData;
    private OnCheckInListener checkInListener;

    public interface OnCheckInListener {
        void onCheck(int position, boolean available);
    }

    public CheckInAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setCurrentHour(int hourOfDay) {
        this.currentHour = hourOfDay;
        notifyDataSetChanged();
    }

    public void setCheckInData(CheckInRecordBean data) {
        this.checkInData = data;
        notifyDataSetChanged();
    }

    public void setCheckInListener(OnCheckInListener listener) {
        this.checkInListener = listener;
    }

    private boolean isChecked(int position) {
        // The record holds list positions. A missing record, or a record with no list, counts as
        // nothing checked in.
        List<Integer> checkIns = checkInData == null ? null : checkInData.getCheckIns();
        return checkIns != null && checkIns.contains(position);
    }

    @Override
    protected void convert(final BaseViewHolder helper, CheckInDataBean item) {
        final int position = helper.getLayoutPosition();
        final boolean checked = isChecked(position);
        // The end hour is exclusive. For an 08:00 - 10:00 slot, hours 8 and 9 are inside and hour
        // 10 is not.
        final boolean inSlot = currentHour >= item.getStartTime() && currentHour < item.getEndTime();
        helper.setText(R.id.tv_time, String.format(Locale.US, "%02d:00 - %02d:00", item.getStartTime(), item.getEndTime()));
        helper.setText(R.id.tv_points, "+" + item.getPoints());
        // The checks run in order, so a checked-in slot shows as checked even during its hours. An
        // unchecked slot is missed after its end and later before its start. At hour 14, an
        // unchecked 9–12 slot is missed and a 16–18 slot is later.
        int state;
        if (checked) {
            state = R.string.scr_checked_in;
        } else if (inSlot) {
            state = R.string.str_check_in;
        } else if (currentHour >= item.getEndTime()) {
            state = R.string.scr_check_in_missed;
        } else {
            state = R.string.scr_check_in_later;
        }
        helper.setText(R.id.tv_state, state);
        helper.getView(R.id.tv_state).setEnabled(inSlot && !checked);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInListener != null) {
                    checkInListener.onCheck(position, inSlot && !checked);
                }
            }
        });
    }
}
