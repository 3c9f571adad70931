// Views of layout fragment_msg_all, looked up by id (stands in for the Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.fragment_msg_all

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.calriza.callsupad.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * These read the fragment's root view with view!!, so using any of them before onCreateView
 * returns or after the view is destroyed throws a NullPointerException.
 */
val Fragment.iv_new_msg: View get() = view!!.findViewById(R.id.iv_new_msg)
val Fragment.iv_avatar: ImageView get() = view!!.findViewById(R.id.iv_avatar)
val Fragment.tv_credits: TextView get() = view!!.findViewById(R.id.tv_credits)
/**
 * Each access repeats the lookup through the view tree.
 */
val Fragment.rv_message: RecyclerView get() = view!!.findViewById(R.id.rv_message)
val Fragment.smart_refresh_layout: SmartRefreshLayout get() = view!!.findViewById(R.id.smart_refresh_layout)
val Fragment.tv_not_msg: View get() = view!!.findViewById(R.id.tv_not_msg)
