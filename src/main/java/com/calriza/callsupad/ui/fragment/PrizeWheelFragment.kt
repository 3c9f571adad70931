/*
 * Runs a prize wheel and a rewarded-video button, and enables each one only when an ad is cached,
 * its cooldown timer has finished and the daily counts from AccountManage allow it. Tapping the
 * needle shows a wheel ad and then asks the server for points. On success it updates
 * AccountManage, starts the wheel cooldown and spins the wheel to the awarded points, and the
 * points animation that follows refreshes the labels. The video button shows a rewarded video,
 * starts its own cooldown and reports the video log id; the server reply opens a reward dialog
 * whose dismissal refreshes the labels. The interval and caching flags are shared state that
 * setWheelNeedleAvailable and setWatchVideoAvailable read. EventBus handlers are registered in
 * initialize and unregistered in onDestroy.
 */
package com.calriza.callsupad.ui.fragment

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.calriza.callsupad.R
import com.calriza.callsupad.base.BasePrizeWheelFragment
import com.calriza.callsupad.bean.ResponseBean
import com.calriza.callsupad.bean.res.ResPointsBean
import com.calriza.callsupad.contract.NetRequestContract
import com.calriza.callsupad.custom.DialogCreditsReward
import com.calriza.callsupad.custom.TurnTableFun
import com.calriza.callsupad.domain.utils.registerEventBusIfNotRegistered
import com.calriza.callsupad.domain.utils.unregisterEventBusIfRegistered
import com.calriza.callsupad.domain.widget.PrizeWheel
import com.calriza.callsupad.event.EventAccount
import com.calriza.callsupad.event.EventUpdateCredits
import com.calriza.callsupad.helper.Back
import com.calriza.callsupad.manager.AccountManage
import com.calriza.callsupad.manager.SoundPoolManage
import com.calriza.callsupad.ui.activity.CheckInActivity
import com.calriza.callsupad.utils.ToastUtil
import com.calriza.callsupad.utils.xDebug
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PrizeWheelFragment : BasePrizeWheelFragment() {
    /**
     * Snapshots taken when the fragment is created; updateCreditsData reloads both from
     * AccountManage before they are shown.
     */
    private var todayPoints = AccountManage.getInstance().todayPoints
    private var totalPoints = AccountManage.getInstance().savedAccount.totalPoints

    // 是否已经间隔时间
    private var isWheelIntervalSatisfied = true
    /**
     * Cleared by every videoAdTimer tick. The click handler also clears it before the video plays,
     * so the button cannot be re-enabled while a video is on screen.
     */
    private var isVideoIntervalSatisfied = true

    /**
     * Set through onWheelAvailable and onVideoAvailable, each of which re-evaluates its control at
     * once; both start false, so neither control is enabled before the first availability report.
     */
    private var hasCachingWheel = false
    private var hasCachingVideo = false

    override fun getLayout(): Int {
        return R.layout.fragment_prize_wheel
    }

    /**
     * Counts down wheelAdInterval seconds in one-second ticks, and the interval is read when this
     * property is initialised. Each tick shows whole seconds remaining through integer division,
     * so 29500 ms left shows "29".
     */
    var wheelAdTimer: CountDownTimer = object : CountDownTimer(wheelAdInterval * 1000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            // Cleared on every tick, so the flag stays false for the whole countdown.
            isWheelIntervalSatisfied = false

            // The view may already be gone while the timer is still running
            if (view?.findViewById<TextView>(R.id.tv_wheel_timer) == null) {
                return
            }
            view!!.findViewById<TextView>(R.id.tv_wheel_timer).let {
                it.visibility = View.VISIBLE
                it.text = (millisUntilFinished / 1000).toString()
            }
        }

        // Only restores the interval flag here; setWheelNeedleAvailable still requires a cached ad
        // and a positive wheel count before the needle is enabled.
        override fun onFinish() {
            isWheelIntervalSatisfied = true

            if (view?.findViewById<TextView>(R.id.tv_wheel_timer) == null) {
                return
            }
            view!!.findViewById<TextView>(R.id.tv_wheel_timer).let {
                it.visibility = View.GONE
                setWheelNeedleAvailable()
            }
        }
    }

    /**
     * Same pattern as wheelAdTimer, but the remaining seconds are written into the video button's
     * label, for example "12 S".
     */
    private var videoAdTimer: CountDownTimer =
        object : CountDownTimer(videoAdInterval * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                isVideoIntervalSatisfied = false


                if (view?.findViewById<TurnTableFun>(R.id.ttf_watch_gg) == null) {
                    return
                }
                view!!.findViewById<TurnTableFun>(R.id.ttf_watch_gg).let {
                    it.setFun((millisUntilFinished / 1000).toString() + " S")
                }
            }

            // setWatchVideoAvailable returns early when the view is gone, so there is no view
            // check here, and it resets the label from the countdown text.
            override fun onFinish() {
                isVideoIntervalSatisfied = true

                setWatchVideoAvailable()
            }
        }

    override fun initialize() {
        registerEventBusIfNotRegistered()

        // The needle starts disabled and is enabled only later, by onWheelAvailable or by the
        // timer finishing.
        view!!.findViewById<ImageView>(R.id.prize_wheel_needle).let { needle ->
            needle.isEnabled = false

            // The short delay lets layout measure PrizeWheel first. The needle is then sized from
            // the wheel, so a 900x900 wheel gives a needle 300 wide and 675 tall.
            MainScope().launch {
                delay(10)

                val params = needle.layoutParams

                if (view?.findViewById<PrizeWheel>(R.id.prize_wheel) != null) {
                    view!!.findViewById<PrizeWheel>(R.id.prize_wheel).let {
                        val width = it.measuredWidth
                        val height = it.measuredHeight
                        params.width = width / 3
                        params.height = height * 3 / 4
                    }
                }

                needle.layoutParams = params
            }

            needle.setOnClickListener {
                // Disabled at once so repeated taps cannot start a second ad or request.
                needle.isEnabled = false

                showWheelAd {
                    // Clearing the flag before the request stops an onWheelAvailable call during
                    // the request from re-enabling the needle.
                    isWheelIntervalSatisfied = false

                    // When accountBean reports isWheelExceed, no points request is made.
                    if (!accountBean.isWheelExceed) {
                        requestWheelPoints { resPoint ->
                            MainScope().launch {
                                if (view?.findViewById<ImageView>(R.id.prize_wheel_needle) == null) {
                                    return@launch
                                }
                                view!!.findViewById<ImageView>(R.id.prize_wheel_needle).let {
                                    it.isEnabled = false

                                    // The cooldown is started before the spin, so it is counted
                                    // from the moment the spin begins.
                                    wheelAdTimer.start()
                                    view!!.findViewById<PrizeWheel>(R.id.prize_wheel)
                                        .start(resPoint.points) {
                                            val ivStart =
                                                view!!.findViewById<ImageView>(R.id.iv_start)
                                            val outerLayout =
                                                view!!.findViewById<ConstraintLayout>(R.id.outter_layout)
                                            val tvCredits =
                                                view!!.findViewById<TextView>(R.id.tv_credits)
                                            setPointsAnimation(ivStart, outerLayout, tvCredits)
                                        }
                                }
                            }
                        }
                    }
                }
            }
        }

        view!!.findViewById<TurnTableFun>(R.id.ttf_check_in)
            .setFunctionListener(object : TurnTableFun.OnFunctionListener {
                override fun onFunClick(view: View?) {
                    // Opens CheckInActivity using the base class's mContext.
                    startActivity(Intent(mContext, CheckInActivity::class.java))
                }
            })

        view!!.findViewById<TurnTableFun>(R.id.ttf_watch_gg).let { turnTableFun ->
            turnTableFun.setFunEnabled(false)
            turnTableFun.setFunctionListener(object : TurnTableFun.OnFunctionListener {
                override fun onFunClick(view: View?) {
                    // Clearing the flag and re-evaluating disables the button while the video
                    // plays, which blocks a double tap.
                    isVideoIntervalSatisfied = false
                    setWatchVideoAvailable()

                    // If the reward was earned, the cooldown starts and the reward is reported
                    // only when a video log id has arrived. If not, the flag is restored so the
                    // button can be tried again.
                    showVideoAds { reward, videoLogId ->
                        if (reward) {
                            this@PrizeWheelFragment.view!!.findViewById<TurnTableFun>(R.id.ttf_watch_gg).setFunEnabled(false)
                            videoAdTimer.start()
                            videoLogId.xDebug?.let { requestVideoPoints(it) }
                        } else {
                            isVideoIntervalSatisfied = true
                            setWatchVideoAvailable()
                        }
                    }
                }
            })
        }

        // This button only writes a debug log when clicked.
        view!!.findViewById<TurnTableFun>(R.id.ttf_watch_hw).setFunctionListener(
            object : TurnTableFun.OnFunctionListener {
                override fun onFunClick(view: View?) {
                    "ttf_watch_hw".xDebug
                }
            })
    }

    override fun loadData() {
        // loadingAd comes from the base class and runs before the labels are filled in.
        loadingAd()

        setFunctionData()
        updateCreditsData()
        updateTodayWheels()
        setVideoCount()
    }

    /**
     * Delivered on the main thread because the handlers write to views; skipped while the view is
     * gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventAccount(@Suppress("UNUSED_PARAMETER") event: EventAccount) {
        view ?: return
        updateTodayWheels()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventUpdateCredits(@Suppress("UNUSED_PARAMETER") event: EventUpdateCredits) {
        // Skipped while the view is gone, because updateCreditsData dereferences the view.
        view ?: return
        updateCreditsData()
    }

    /**
     * Writes the cached fields without reading AccountManage; callers refresh those fields first
     * through updateCreditsData.
     */
    private fun setCreditsData() {
        view!!.findViewById<TextView>(R.id.tv_today_credits).let {
            it.text = todayPoints.toString()
        }
        view!!.findViewById<TextView>(R.id.tv_credits).let {
            it.text = totalPoints.toString()
        }
    }

    // 分数更新
    private fun updateCreditsData() {
        // Reads fresh values so that changes made by the request handlers, such as
        // updateTotalPoints or addTodayPoints, appear in the labels.
        todayPoints = AccountManage.getInstance().todayPoints
        totalPoints = AccountManage.getInstance().savedAccount.totalPoints

        setCreditsData()
    }

    private fun updateTodayWheels() {
        view!!.findViewById<TextView>(R.id.tv_today_limit).let {
            val count =
                AccountManage.getInstance().todayWheelCount.toString()
            val limit =
                AccountManage.getInstance().savedAccount.maxDailyWheels.toString()
            // Shown as count over daily limit, for example "3/10".
            it.text = "$count/$limit"
        }
    }

    private fun setVideoCount() {
        view!!.findViewById<TurnTableFun>(R.id.ttf_watch_gg).let {
            val count =
                AccountManage.getInstance().todayVideoCount.toString()
            val limit =
                AccountManage.getInstance().savedAccount.maxDailyAdmobVideos.toString()
            // Shown as count over daily limit, for example "2/5".
            it.setCount("$count/$limit")
        }
    }

    private fun setFunctionData() {
        val savedAccount = AccountManage.getInstance().savedAccount

        view!!.findViewById<TurnTableFun>(R.id.ttf_check_in).let {
            it.setTitle(getString(R.string.str_check_in))
            it.setFlag(R.drawable.ic_ttf_check_in)
            it.setFun(getString(R.string.str_check_in))
            it.setCredits(savedAccount.checkinPointsTotal.toString())
        }
        view!!.findViewById<TurnTableFun>(R.id.ttf_watch_gg).let {
            it.setTitle(getString(R.string.str_watch_ads))
            it.setFlag(R.drawable.ic_ttf_watch_gg)
            it.setFun(getString(R.string.str_watch))
            it.setCredits(savedAccount.videoPoints.toString())
        }
        // This button is given no credits value, unlike the other two.
        view!!.findViewById<TurnTableFun>(R.id.ttf_watch_hw).let {
            it.setTitle(getString(R.string.str_watch_ads))
            it.setFlag(R.drawable.ic_ttf_watch_hw)
            it.setFun(getString(R.string.str_watch))
        }
    }

    /**
     * The account was already updated when the server replied; refreshing only here keeps the
     * labels unchanged until the animation ends.
     */
    override fun onPointsAnimationEnd() {
        updateTodayWheels()
        updateCreditsData()
    }

    override fun onWheelAvailable(available: Boolean) {
        hasCachingWheel = available
        setWheelNeedleAvailable()
    }

    private fun setWheelNeedleAvailable() {
        view!!.findViewById<ImageView>(R.id.prize_wheel_needle).let {
            // The needle needs all of these: an ad reported cached, the cooldown over, an ad in
            // wheelAdHelper, and todayWheelCount above zero. A todayWheelCount of 0 keeps it
            // disabled even with an ad ready.
            val canPlay = hasCachingWheel && isWheelIntervalSatisfied && wheelAdHelper.haveAd()
            val canPlayCount = AccountManage.getInstance().todayWheelCount > 0
            it.isEnabled = canPlay && canPlayCount
        }
    }

    override fun onVideoAvailable(available: Boolean) {
        hasCachingVideo = available
        setWatchVideoAvailable()
    }

    /**
     * Shows the loading indicator and hides it on the main scope once a reply arrives. onResponse
     * is called from inside the network callback, so the caller moves to the main scope itself.
     */
    private fun requestWheelPoints(onResponse: (ResPointsBean) -> Unit) {
        xDebug("请求转盘积分")
        showLoading()
        NetRequestContract.getInstance()
            .reqPlayWheel(object : Back<ResPointsBean>() {
                override fun onBack(backBean: ResponseBean<ResPointsBean>) {
                    backBean.xDebug("请求转盘返回的数据:")

                    MainScope().launch {
                        hideLoading()
                    }
                    // A non-zero code counts as failure: the message is shown as a toast and
                    // onResponse is not called.
                    if (backBean.code != 0) {
                        ToastUtil.show(backBean.msg)
                        // No cooldown runs, so the interval flag is restored and the needle can be
                        // tried again.
                        MainScope().launch {
                            isWheelIntervalSatisfied = true
                            if (view != null) setWheelNeedleAvailable()
                        }
                        return
                    }
                    val resPointsBean = backBean.data
                    // The total is replaced by the server value while today's points are added to,
                    // and this happens before onResponse so the refresh after the animation reads
                    // the new numbers.
                    AccountManage.getInstance().updateTotalPoints(resPointsBean.totalPoints)
                    AccountManage.getInstance().addTodayPoints(resPointsBean.points)
                    AccountManage.getInstance().updateTodayWheelCount()

                    onResponse(resPointsBean)
                }
            })
    }

    /**
     * When this request fails, no flag is restored, because the video cooldown was already started
     * by the click handler.
     */
    private fun requestVideoPoints(videoLogId: String) {
        showLoading()

        NetRequestContract.getInstance().reqFinishVideo(
            videoLogId,
            object : Back<ResPointsBean>() {
                override fun onBack(backBean: ResponseBean<ResPointsBean>) {
                    backBean.xDebug("reqVideoPoints =")

                    MainScope().launch {
                        hideLoading()
                    }
                    val resPointsBean = backBean.data
                    if (backBean.code != 0) {
                        ToastUtil.show(backBean.msg)
                        return
                    }

                    AccountManage.getInstance().updateTotalPoints(resPointsBean.totalPoints)
                    AccountManage.getInstance().addTodayPoints(resPointsBean.points)
                    AccountManage.getInstance().updateTodayVideoCount()

                    // Runs on the main scope because it builds and shows a dialog. Closing the
                    // dialog refreshes credits and the video count, then plays the coin sound.
                    MainScope().launch {
                        DialogCreditsReward(mContext, resPointsBean.points, resPointsBean.totalPoints).let {
                            it.setOnDismissListener {
                                MainScope().launch {
                                    updateCreditsData()
                                    setVideoCount()
                                    SoundPoolManage.getInstance().playGoldCoin()
                                }
                            }

                            // When the activity is gone or finishing, the dialog is not shown, so
                            // its dismiss listener never runs and the labels are not refreshed on
                            // this path.
                            if (activity == null) {
                                return@let
                            }
                            if (requireActivity().isFinishing || mContext == null) {
                                return@let
                            }
                            it.show()
                        }
                    }
                }
            })
    }

    private fun setWatchVideoAvailable() {
        if (view?.findViewById<TurnTableFun>(R.id.ttf_watch_gg) == null) {
            return
        }

        // The button needs an ad reported cached, the cooldown over, and an ad in
        // adRewardedHelper; if any of these fails, it is disabled.
        if (!hasCachingVideo || !isVideoIntervalSatisfied || !adRewardedHelper.haveAd()) {
            view!!.findViewById<TurnTableFun>(R.id.ttf_watch_gg).let {
                it.setFunEnabled(false)
            }
            return
        }

        view!!.findViewById<TurnTableFun>(R.id.ttf_watch_gg).let {
            it.setFunEnabled(true)
            // Replaces the "N S" countdown text left by videoAdTimer with the normal watch label.
            it.setFun(getString(R.string.str_watch))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initialize; until then the event handlers guard against a
        // missing view themselves.
        unregisterEventBusIfRegistered()
    }

    override fun onResume() {
        super.onResume()
        // Only logs the screen density.
        resources.displayMetrics.density.xDebug("resources.displayMetrics.density =")

    }

    private fun hasExist(): Boolean {
        // True only while the fragment is added and not detached.
        return this.isAdded && !this.isDetached
    }
}
