/*
 * Sends the trimmed text of the content field to the feedback request after rejecting empty input,
 * with a loading indicator while it runs. The callback hops to the UI thread; code 0 shows a
 * confirmation and closes, any other code shows the server's message and keeps the text for
 * another try.
 */
package com.calriza.callsupad.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;

/**
 * Sends the typed feedback; the screen closes once the server has it.
 */
public class FeedbackActivity extends BaseTitleActivity implements View.OnClickListener {

    private EditText etContent;

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.lb_feedback);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initialize() {
        etContent = findViewById(R.id.et_content);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so input of only whitespace counts as empty and nothing is sent.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(R.string.scr_feedback_empty);
            return;
        }
        showLoading();
        // The second argument is an empty string; runOnUiThread below keeps the view work on the
        // main thread whichever thread calls back.
        NetRequestContract.getInstance().reqFeedback(content, "", new Back<Object>() {
            @Override
            public void onBack(final ResponseBean<Object> backBean) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Code 0 is success here; anything else is shown as the server's message.
                        if (backBean.getCode() == 0) {
                            ToastUtil.show(R.string.scr_feedback_sent);
                            finish();
                        } else {
                            ToastUtil.show(backBean.getMsg());
                        }
                    }
                });
            }
        });
    }
}
