/*
 * Shows a list of call rates, either one row per country grouped by ISO or every rate of a single
 * ISO, with a letter header above the first row of each initial. updateData picks the data source,
 * and setDataList sorts the rows, rebuilds the position-to-initial map and refreshes the list.
 * onBindViewHolder reads that map to decide which rows get a header, and getPositionForSection
 * scans it so a letter index can jump to the first row of a letter. Row clicks are handed to
 * doOnItemClick.
 */
package com.calriza.callsupad.domain.rate.ui

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.calriza.callsupad.App
import com.calriza.callsupad.R
import com.calriza.callsupad.db.DBRateBean
import com.calriza.callsupad.manager.RateManage
import com.calriza.callsupad.utils.DataUtils
import com.calriza.callsupad.utils.xDebug

/**
 * 费率列表显示适配器
 * @param iso iso为null时，获取所有费率
 */
class CallRateAdapterV2(
    val iso: String? = null
) : RecyclerView.Adapter<CallRateAdapterV2.ViewHolder>() {


    /**
     * Sorted rows, replaced as a whole by setDataList and never edited in place.
     */
    private var dataList: List<DBRateBean> = emptyList()

    // 首字母索引
    private val firstInitialsIndex: MutableMap<Int, Char> = mutableMapOf()

    /**
     * Changing this rebinds every row, because a header's visibility is decided only at bind time.
     */
    var showInitials: Boolean = null == iso.xDebug
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * 费率数据设置
     */
    private fun setDataList(value: List<DBRateBean>) {
        dataList = value.sortedBy { it.named_route_name }

        // Records the first sorted index of each initial, then inverts the map to index to
        // initial; e.g. Albania, Algeria, Brazil give {0='A', 2='B'}, so only rows 0 and 2 show a
        // header. A row with no route name falls back to its ISO for the initial.
        val firstInitialsMap = mutableMapOf<Char, Int>()
        dataList.forEachIndexed { index, rate ->
            val initial = (rate.named_route_name ?: rate.iso).first().uppercaseChar()
            // 只记录第一次出现的位置
            firstInitialsMap.getOrPut(initial) { index }
        }
        // Cleared before refilling so positions left over from an earlier, longer list cannot show
        // headers.
        firstInitialsIndex.clear()
        firstInitialsIndex.putAll(firstInitialsMap.entries.associate { (k, v) -> v to k })
        notifyDataSetChanged()
    }

    /**
     * 需要重新获取费率数据
     */
    fun updateData() {
        // With no ISO, reads one row per ISO from the rate table and drops rows lacking an ISO or
        // a name; otherwise asks RateManage for the rates of that ISO.
        val result = if (null == iso) {
            App.daoSession.dbRateBeanDao.queryRaw("GROUP BY ISO").filter {
                it.iso != null && it.named_route_name != null
            }
        } else {
            val result = RateManage.getInstance().queryCallRatesByIso(iso)

            result.forEach { r ->
                r.xDebug
            }

            result
        }

        setDataList(result)
    }


    /**
     * 费率点击事件
     */
    var doOnItemClick: (DBRateBean) -> Unit = {}

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_rate_call, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rate = dataList[position]
        holder.itemView.run {
            val tvInitials = this.findViewById<TextView>(R.id.tv_initials)
            // Non-null only at the first position of an initial, so each letter's header appears
            // once.
            val initial = firstInitialsIndex[position]
            if (showInitials && initial != null) {
                tvInitials.text = initial.toString()
                tvInitials.visibility = View.VISIBLE
            } else {
                tvInitials.visibility = View.GONE
            }

            val countryName = this.findViewById<TextView>(R.id.tv_country_name)
            // The all-countries list shows only the text before the first comma, e.g. "Mexico,
            // Mobile" becomes "Mexico"; a name with no comma stays whole.
            countryName.text = if (null == iso) {
                rate.named_route_name.substringBefore(',')
            } else {
                rate.named_route_name
            }

            val callRate = this.findViewById<TextView>(R.id.tv_call_rate)
            callRate.text = "${rate.point}/minute"

            // country ico
            val iv = this.findViewById<ImageView>(R.id.iv_country_flag)
            // The flag resource is looked up from the ISO and loaded into the view by Coil with
            // 4-pixel rounded corners.
            val flag = DataUtils.getResIdByIso(rate.iso, this.context)
            val loader = Coil.imageLoader(iv.context)
            val builder = ImageRequest.Builder(iv.context)
                .data(flag)
                .target(iv)
            builder.transformations(RoundedCornersTransformation(4f))
            loader.enqueue(builder.build())

            // Set on every bind so the listener captures the rate now at this position, not one
            // left from a recycled row.
            setOnClickListener {
                this@CallRateAdapterV2.doOnItemClick(rate)
            }
            Unit
        }

    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     * @param section ascii值
     * @return 第一次出现首字母的位置
     */
    fun getPositionForSection(section: Int): Int {
        // Scans positions in order and returns the first whose recorded initial has the given
        // code; with headers {0='A', 2='B'}, a section of 66 ('B') returns 2, and a letter no row
        // starts with returns -1.
        for (i in 0 until getItemCount()) {
            val sortStr: String? = firstInitialsIndex[i]?.toString()
            if (TextUtils.isEmpty(sortStr)) {
                continue
            }
            val firstChar: Char = sortStr!!.uppercase()[0]
            if (firstChar.code == section) {
                return i
            }
        }
        return -1
    }
}
