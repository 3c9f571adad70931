/*
 * Shows the blacklist of numbers: it first fills the list from the local blacklist, then starts an
 * automatic pull-to-refresh that requests the server list. The network callback is moved onto the
 * UI thread. On code 0 the server data is synced into local storage and the list is reloaded from
 * local storage, so the rows always come from the local store. Removing a row clears the number's
 * blacklist flag through FunctionManage and drops that row from the adapter.
 */
package com.calriza.callsupad.ui.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.calriza.callsupad.R
import com.calriza.callsupad.base.BaseTitleActivity
import com.calriza.callsupad.bean.ResponseBean
import com.calriza.callsupad.bean.res.ResNumFunctionBean
import com.calriza.callsupad.contract.NetRequestContract
import com.calriza.callsupad.db.DBNumFunctionBean
import com.calriza.callsupad.helper.Back
import com.calriza.callsupad.manager.FunctionManage
import com.calriza.callsupad.ui.adapter.BlockedAdapter
import com.calriza.callsupad.utils.LogUtils
import com.calriza.callsupad.utils.ToastUtil
import com.calriza.callsupad.utils.xDebug
import com.calriza.easeandroid.custom.XTitleBar
import com.scwang.smart.refresh.header.MaterialHeader
import kotlinx.android.synthetic.main.activity_blocked.*

class BlockedActivity : BaseTitleActivity(){

    // Created in initialize; the remove listener and the local reload both go through it, which is
    // why the calls are null-safe.
    private var blockedAdapter: BlockedAdapter? = null

    override fun setTitleBar(titleBar: XTitleBar) {
        titleBar.setTitle(R.string.str_blacklist)
    }

    override fun getLayout(): Int {
        return R.layout.activity_blocked;
    }

    override fun initialize() {
        smart_refresh_layout.setRefreshHeader(MaterialHeader(this))
        // Runs on every pull-down and on the autoRefresh call at the end of initialize; the
        // spinner is stopped in handlerBlockedDataBack whatever the result.
        smart_refresh_layout.setOnRefreshListener {
            // 网络
            reqBlockedData()
        }
        blockedAdapter = BlockedAdapter(R.layout.item_blocked)
        blockedAdapter?.setRemoveClickListener(object : BlockedAdapter.OnRemoveClickListener {
            override fun onRemove(bean: DBNumFunctionBean, position: Int) {
                // 移除黑名单
                FunctionManage.getInstance().setBlack(bean.disNumber, false)
                // The row is removed by its adapter position directly, not by querying the local
                // store again.
                blockedAdapter?.remove(position)
            }
        })
        rv_blocked.layoutManager = LinearLayoutManager(mContext)
        rv_blocked.adapter = blockedAdapter

        // 首先从本地数据库加载
        searchBlockDataToView()
        // 自动刷新
        smart_refresh_layout.autoRefresh()
    }

    private fun searchBlockDataToView(){
        // If the query yields null, an empty list is used, so replaceData still runs and clears
        // the rows.
        blockedAdapter?.replaceData(FunctionManage.getInstance().inquireBlacklist().xDebug("黑名单:") ?: ArrayList())
    }

    /**
     * 获取黑名单列表
     */
    private fun reqBlockedData(){
        // The response is passed to handlerBlockedDataBack through runOnUiThread, so the refresh
        // layout and adapter are only touched on the main thread.
        NetRequestContract.getInstance().reqFunctionNum(1, object : Back<List<ResNumFunctionBean>>(){
            override fun onBack(backBean: ResponseBean<List<ResNumFunctionBean>>) {
                LogUtils.e("reqBlockedData = $backBean")
                runOnUiThread {
                    handlerBlockedDataBack(backBean)
                }
            }
        })
    }

    private fun handlerBlockedDataBack(back:ResponseBean<List<ResNumFunctionBean>>){
        // Stopped before the code is checked, so a failed request also ends the spinner.
        smart_refresh_layout.finishRefresh()
        val data = back.data
        // An empty server list clears the local blacklist too.
        if (back.code == 0){
            // 更新黑名单到本地数据库
            FunctionManage.getInstance().syncBlack(data ?: emptyList())
            // 从数据库将黑名单数据展示出来
            searchBlockDataToView()
        }else{
            // On a non-zero code the local blacklist and the rows stay as they are; only the
            // message, if there is one, is shown.
            back.msg.xDebug?.let { ToastUtil.show(it) }
        }
    }

}
