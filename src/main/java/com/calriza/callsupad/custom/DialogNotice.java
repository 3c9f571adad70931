/*
 * Fills the dialog's ll_notices container with one TextView per notice, in list order, and closes
 * it on the OK button. The list is read once in the constructor, so later changes to it are not
 * shown, and an empty list leaves the container empty.
 */
package com.calriza.callsupad.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.bean.res.ResNoticeBean;

import java.util.List;

/**
 * Lists the server's notices, each as its title over its content.
 */
public class DialogNotice extends Dialog {

    public DialogNotice(Context context, List<ResNoticeBean.NoticeBean> list) {
        super(context, R.style.GeneralDialogStyle);
        setContentView(R.layout.dialog_notice);
        LinearLayout llNotices = findViewById(R.id.ll_notices);
        for (ResNoticeBean.NoticeBean notice : list) {
            TextView tvNotice = new TextView(context);
            // The bottom padding of 24 separates consecutive notices; setPadding takes raw pixels,
            // not dp.
            tvNotice.setPadding(0, 0, 0, 24);
            tvNotice.setText(notice.getTitle() + "\n" + notice.getContent());
            llNotices.addView(tvNotice);
        }
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
