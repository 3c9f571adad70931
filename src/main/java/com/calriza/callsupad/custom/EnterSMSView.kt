/*
 * Compound input row for composing an SMS: inflating the layout builds a content box, a send
 * button and a sender label. A text watcher keeps the send button enabled only while the box holds
 * text. refreshUI chooses the sender label's text from the destination, the stored alternate
 * numbers and the chosen source number. Callers attach click callbacks through the two setters.
 */
package com.calriza.callsupad.custom

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.calriza.callsupad.R
import com.calriza.callsupad.db.DBMyNumberBean
import com.calriza.callsupad.domain.utils.getString
import com.calriza.callsupad.manager.AlternateNumberManager
import com.calriza.callsupad.manager.MessageManager
import com.calriza.callsupad.regulation.MyTextWatcher
import kotlinx.android.synthetic.main.layout_enter_sms_view.view.*

class EnterSMSView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var mContext: Context
    init {
        mContext = context
        LayoutInflater.from(context).inflate(R.layout.layout_enter_sms_view, this)
        // The watcher only reacts to edits, so the button must start disabled to match the
        // initially empty box.
        v_sms_send.isEnabled = false
        et_sms_content.addTextChangedListener(object :
            MyTextWatcher() {
            override fun onMyTextChanged(s: Editable) {
                v_sms_send.isEnabled = s.toString().isNotEmpty()
            }
        })
    }
    fun refreshUI(sourceNumber: DBMyNumberBean?, destinationNumber: String?) {
        // Messages to the customer service number show no sender label.
        if (destinationNumber == MessageManager.CUSTOMER_SERVICE_NUMBER){
            tv_alternate_number.visibility = View.GONE
        }else{
            // With no stored alternate numbers this hint is shown whatever sourceNumber holds.
            if (AlternateNumberManager.findAll().isEmpty()) {
                tv_alternate_number.setText(R.string.str_not_purchased_num_hint)
            } else {
                if (sourceNumber != null) {
                    // The nickname is preferred; the phone number is used when the nickname is
                    // null or empty (an unset alias).
                    tv_alternate_number.text =
                        getString(R.string.str_from_number).format(sourceNumber.nickname.takeUnless { it.isNullOrEmpty() } ?: sourceNumber.phoneNumber)
                } else {
                    // Numbers exist but none has been chosen yet.
                    tv_alternate_number.setText(R.string.str_select_send_sms_num_hint)
                }
            }
        }
    }
    fun setOnAlternateNumberClickListener(block: () -> Unit) {
        tv_alternate_number.setOnClickListener {
            block()
        }
    }
    fun setOnSendClickListener(block: (String) -> Any) {
        v_sms_send.setOnClickListener {
            // The content is read at click time, so the block receives the current text. The box
            // is cleared unless the block refuses the send by returning false.
            val content = et_sms_content.text.toString()
            // Any return value other than false, such as Unit from a block with no result, clears
            // the box.
            if (block(content) != false) et_sms_content.text.clear()
        }
    }
}
