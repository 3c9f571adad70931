// Views of layout activity_contact_details, looked up by id (stands in for the Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.activity_contact_details

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calriza.callsupad.R
import com.calriza.callsupad.custom.SwitchButton

/**
 * Each property calls findViewById on every access, so it works only after setContentView has
 * installed this layout, and each use repeats the lookup.
 */
val Activity.tv_call: View get() = findViewById(R.id.tv_call)
val Activity.iv_avatar: ImageView get() = findViewById(R.id.iv_avatar)
val Activity.tv_delete: View get() = findViewById(R.id.tv_delete)
val Activity.tv_message: View get() = findViewById(R.id.tv_message)
val Activity.sb_mute: SwitchButton get() = findViewById(R.id.sb_mute)
val Activity.sb_block: SwitchButton get() = findViewById(R.id.sb_block)
/**
 * tv_favorites is typed as SwitchButton, so the view with that id must be a SwitchButton or the
 * access fails with a cast error.
 */
val Activity.tv_favorites: SwitchButton get() = findViewById(R.id.tv_favorites)
val Activity.tv_name: TextView get() = findViewById(R.id.tv_name)
val Activity.tv_number: TextView get() = findViewById(R.id.tv_number)
