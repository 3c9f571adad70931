// Views of layout layout_enter_sms_view inside a View, looked up by id (stands in for the Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.layout_enter_sms_view.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.calriza.callsupad.R

val View.tv_alternate_number: TextView get() = findViewById(R.id.tv_alternate_number)
val View.et_sms_content: EditText get() = findViewById(R.id.et_sms_content)
val View.v_sms_send: View get() = findViewById(R.id.v_sms_send)
