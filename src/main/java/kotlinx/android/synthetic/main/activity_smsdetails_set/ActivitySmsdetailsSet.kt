// Views of layout activity_smsdetails_set, looked up by id (stands in for the Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.activity_smsdetails_set

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.calriza.callsupad.R
import com.calriza.callsupad.custom.SwitchButton

val Activity.sb_mute: SwitchButton get() = findViewById(R.id.sb_mute)
val Activity.sb_block: SwitchButton get() = findViewById(R.id.sb_block)
val Activity.sb_stick_top: SwitchButton get() = findViewById(R.id.sb_stick_top)
val Activity.tv_name: TextView get() = findViewById(R.id.tv_name)
val Activity.tv_number: TextView get() = findViewById(R.id.tv_number)
val Activity.iv_avatar: ImageView get() = findViewById(R.id.iv_avatar)
