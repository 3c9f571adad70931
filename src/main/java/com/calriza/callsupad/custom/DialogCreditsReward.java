/*
 * Builds a fixed dialog from dialog_credits_reward in GeneralDialogStyle, formats the two numbers
 * into its text views with string resources, and dismisses itself from the OK view.
 */
package com.calriza.callsupad.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calriza.callsupad.R;

/**
 * Shows the credits just earned and the new balance; closed with its button.
 */
public class DialogCreditsReward extends Dialog {

    public DialogCreditsReward(Context context, int points, int totalPoints) {
        super(context, R.style.GeneralDialogStyle);
        setContentView(R.layout.dialog_credits_reward);
        ((TextView) findViewById(R.id.tv_points)).setText(context.getString(R.string.ui_reward_points, points));
        ((TextView) findViewById(R.id.tv_total_points)).setText(context.getString(R.string.ui_reward_total, totalPoints));
        // Only this button closes it in code; Back and outside taps fall to Dialog's default
        // cancel handling.
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
