/*
 * Lists call rates for all countries with pull-to-refresh and a letter side bar. initialize wires
 * the adapter, the side bar and the refresh listener; loadData then starts an automatic refresh,
 * which runs inquireDataOnView to reload the adapter and close the refresh header. Touching a
 * letter scrolls to its first row, and tapping a row opens IsoCallRateActivity for that row's ISO.
 */
package com.calriza.callsupad.domain.rate.ui

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calriza.callsupad.R
import com.calriza.callsupad.custom.SideBar
import com.calriza.easeandroid.fragment.BaseFragment
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 通讯费率
 */
class RateCallFragmentV2 : BaseFragment(), SideBar.OnTouchingLetterChangedListener {
    override fun getLayout(): Int = R.layout.fragment_rate_call_v2

    // 适配器
    private var callRateAdapter: CallRateAdapterV2? = null


    override fun initialize() {
        // Created with no ISO, so it shows one row per country; each click passes that row's ISO
        // to the detail screen.
        callRateAdapter = CallRateAdapterV2().apply {
            this.doOnItemClick = {
                  startActivity(Intent(requireContext(), IsoCallRateActivity::class.java).putExtra("iso", it.iso))
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_rate).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = callRateAdapter
        }

        requireView().findViewById<SideBar>(R.id.side_bar).apply {
            this.setOnTouchingLetterChangedListener(this@RateCallFragmentV2)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).apply {
            this.setRefreshHeader(MaterialHeader(this@RateCallFragmentV2.mContext))
            this.setOnRefreshListener {
                this@RateCallFragmentV2.inquireDataOnView()
            }
        }
    }
    override fun loadData() {
        // Turns into a data load only through the refresh listener set in initialize.
        this.requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).autoRefresh()
    }

    private fun inquireDataOnView() {
        // 获取最新数据
        (this.requireView().findViewById<RecyclerView>(R.id.rv_rate).adapter as? CallRateAdapterV2)?.run {
            updateData()
        }

        // updateData has already replaced the list when it returns, so the refresh header can be
        // closed right away.
        this.requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).finishRefresh()

    }

    override fun onTouchingLetterChanged(letter: String?) {
        // 该字母首次出现的位置
        val position = callRateAdapter!!.getPositionForSection(letter!![0].code)
        // A result of -1 means no row has that initial, so the list stays where it is.
        if (position != -1) {
            this.requireView().findViewById<RecyclerView>(R.id.rv_rate)
                .smoothScrollToPosition(position)
        }
    }
}
