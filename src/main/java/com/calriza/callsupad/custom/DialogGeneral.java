/*
 * A Builder collects resource ids, flags and listeners, and build() passes it to the private
 * constructor, which shows or hides each view from those settings. Every outcome, button or
 * cancel, goes through report, which calls whichever listeners are set. The dialog keeps the
 * Builder and reads its listeners at click time, so later changes to that Builder affect dialogs
 * already built.
 */
package com.calriza.callsupad.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.calriza.callsupad.R;

/**
 * The app's common dialog: optional title and message, one or two buttons, and optionally a text
 * field or a "don't show again" box. Cancelling (Back, tap outside) counts as the left button.
 */
public class DialogGeneral extends Dialog implements View.OnClickListener {

    public interface OnDialogClickListener {
        void onClickL(boolean isConfirm);
    }

    public interface OnDialogEnterClickListener {
        void onClick(boolean confirm, String content);
    }

    public interface OnCheckClickListener {
        void onCheck(boolean state);
    }

    private final Builder builder;
    private final EditText etContent;

    private DialogGeneral(final Builder builder) {
        super(builder.context, R.style.GeneralDialogStyle);
        this.builder = builder;
        setContentView(R.layout.dialog_general);
        setText(R.id.tv_title, builder.title);
        setText(R.id.tv_message, builder.message);
        // 0 means no custom label, so the layout's own confirm text stays.
        if (builder.confirm != 0) {
            ((TextView) findViewById(R.id.tv_confirm)).setText(builder.confirm);
        }
        etContent = findViewById(R.id.et_content);
        // The text field appears only when an enter listener will read it.
        etContent.setVisibility(builder.enterClickListener != null ? View.VISIBLE : View.GONE);
        CheckBox cbCheck = findViewById(R.id.cb_check);
        cbCheck.setVisibility(builder.checkClickListener != null ? View.VISIBLE : View.GONE);
        // Each toggle is forwarded at once, not held until a button is pressed.
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                builder.checkClickListener.onCheck(isChecked);
            }
        });
        // single hides the cancel button and leaves only confirm; Back or an outside tap still
        // reports false.
        findViewById(R.id.tv_cancel).setVisibility(builder.single ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        // dismiss() does not fire this listener, so a button press is not reported twice.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                report(false);
            }
        });
    }

    /**
     * Resource id 0 means unset: the view is hidden and no text is loaded.
     */
    private void setText(int viewId, int resId) {
        TextView view = findViewById(viewId);
        view.setVisibility(resId != 0 ? View.VISIBLE : View.GONE);
        if (resId != 0) {
            view.setText(resId);
        }
    }

    /**
     * When both listeners are set, both fire, clickListener first; the enter listener also gets
     * the current field text, which is empty if untouched.
     */
    private void report(boolean confirm) {
        if (builder.clickListener != null) {
            builder.clickListener.onClickL(confirm);
        }
        if (builder.enterClickListener != null) {
            builder.enterClickListener.onClick(confirm, etContent.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than tv_confirm counts as a refusal; reporting happens before dismiss, so
        // listeners run while the dialog is still showing.
        report(v.getId() == R.id.tv_confirm);
        dismiss();
    }

    /**
     * Every field defaults to 0, false or null, which gives a two-button dialog with no title,
     * message, text field or checkbox.
     */
    public static class Builder {
        private Context context;
        private int title;
        private int message;
        private int confirm;
        private boolean single;
        private OnDialogClickListener clickListener;
        private OnDialogEnterClickListener enterClickListener;
        private OnCheckClickListener checkClickListener;

        public Builder() {
        }

        /**
         * Must be set before build, since the constructor passes it straight to Dialog.
         */
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = message;
            return this;
        }

        public Builder setConfirm(int confirm) {
            this.confirm = confirm;
            return this;
        }

        public Builder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        public Builder setClickListener(OnDialogClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setEnterClickListener(OnDialogEnterClickListener enterClickListener) {
            this.enterClickListener = enterClickListener;
            return this;
        }

        public Builder setCheckClickListener(OnCheckClickListener checkClickListener) {
            this.checkClickListener = checkClickListener;
            return this;
        }

        /**
         * Each call makes a new dialog that shares this Builder.
         */
        public DialogGeneral build() {
            return new DialogGeneral(this);
        }
    }
}
