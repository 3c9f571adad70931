/*
 * Shows the rates for one country: the "iso" extra is passed to the adapter, whose data is loaded
 * once before it is attached, and with no extra the adapter gets null and lists every country
 * instead.
 */
package com.calriza.callsupad.domain.rate.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calriza.callsupad.R

/**
 * 国家通讯费率
 */
class IsoCallRateActivity : AppCompatActivity(R.layout.fragment_rate_call_v2) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<RecyclerView>(R.id.rv_rate).run {
            layoutManager = LinearLayoutManager(this.context)

            CallRateAdapterV2(intent.getStringExtra("iso")).apply {
                updateData()
            }.also {
                adapter = it
            }

        }
    }
}
