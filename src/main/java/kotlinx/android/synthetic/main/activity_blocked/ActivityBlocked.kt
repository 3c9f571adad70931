// Views of layout activity_blocked, looked up by id (stands in for the Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.activity_blocked

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.calriza.callsupad.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

val Activity.smart_refresh_layout: SmartRefreshLayout get() = findViewById(R.id.smart_refresh_layout)
val Activity.rv_blocked: RecyclerView get() = findViewById(R.id.rv_blocked)
