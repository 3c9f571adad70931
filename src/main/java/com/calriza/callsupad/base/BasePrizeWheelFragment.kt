/*
 * Base fragment for prize-wheel screens that builds two ad helpers (interstitial wheel ads and
 * rewarded videos), reports ad opens and clicks to the server, and flies a copy of a points icon
 * along a curve into a target view. Subclasses must call loadingAd() before showWheelAd or
 * showVideoAds, because both read lateinit helpers that only loadingAd assigns. Ad availability
 * changes come back through onWheelAvailable and onVideoAvailable, and the end of each flight
 * through onPointsAnimationEnd. Ad intervals and the account are read once, when the fragment is
 * constructed.
 */
package com.calriza.callsupad.base

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Path
import android.graphics.PathMeasure
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.alibaba.fastjson.JSONObject
import com.calriza.callsupad.bean.AccountBean
import com.calriza.callsupad.bean.AdBean
import com.calriza.callsupad.bean.ResponseBean
import com.calriza.callsupad.contract.MyAdListener
import com.calriza.callsupad.contract.MyRewardedAdListener
import com.calriza.callsupad.contract.NetRequestContract
import com.calriza.callsupad.helper.Back
import com.calriza.callsupad.helper.MyInterstitialAdHelper
import com.calriza.callsupad.helper.RewardedAdHelper
import com.calriza.callsupad.manager.AccountManage
import com.calriza.callsupad.manager.SoundPoolManage
import com.calriza.callsupad.utils.LogUtils
import com.calriza.easeandroid.fragment.BaseFragment

abstract class BasePrizeWheelFragment : BaseFragment() {
    /**
     * Reused output buffer: getPosTan writes the current x and y into it on every animation frame.
     */
    private val mCurrentPosition = FloatArray(2)
    /**
     * Holds the path of the most recent setPointsAnimation call; the frame listener reads this
     * field rather than a local.
     */
    private lateinit var mPathMeasure: PathMeasure
    /**
     * 广告助手
     */
    protected lateinit var wheelAdHelper: MyInterstitialAdHelper
    /**
     * Snapshot from the saved account taken at construction; later account changes are not
     * reflected unless a subclass reassigns it.
     */
    protected var wheelAdInterval: Int
    protected var videoAdInterval: Int
    protected lateinit var adRewardedHelper: RewardedAdHelper
    private var videoLogId: String? = null

    var accountBean: AccountBean
        protected set

    /**
     * Runs during construction, so AccountManage must already hold a saved account when this
     * fragment is created.
     */
    init {
        //抽奖广告 插屏间隔时间
        wheelAdInterval = AccountManage.getInstance().savedAccount.wheelInterval
        //视频广告 间隔时间
        videoAdInterval = AccountManage.getInstance().savedAccount.videoInterval
        accountBean = AccountManage.getInstance().savedAccount
    }

    /**
     * 加载广告
     */
    protected fun loadingAd() {
        loadingWheelAd()
        loadingVideoAd()
    }


    /**
     * 加载 抽奖广告
     */
    private fun loadingWheelAd() {
        val adsBean = AccountManage.getInstance().adData.wheelAds
        wheelAdHelper = MyInterstitialAdHelper.Builder().apply {
            setContext(mContext)
            // Wheel helper gets a max-loading of 2, against 1 for the video helper below.
            setMaxLoading(2)
            setReplenish(true)
            setAdsBean(adsBean)
            setAvailableListener(object : MyInterstitialAdHelper.OnAvailableListener {
                override fun onAvailable(available: Boolean) {
                    this@BasePrizeWheelFragment.onWheelAvailable(available)
                }
            })
        }.build()
    }

    protected abstract fun onWheelAvailable(available: Boolean)

    /**
     * 加载 视频广告
     */
    private fun loadingVideoAd() {
        val adsBean = AccountManage.getInstance().adData.videoAds
        adRewardedHelper = RewardedAdHelper.Builder().apply {
            setContext(mContext)
            setAdsBean(adsBean)
            setMaxLoading(1)
            setReplenish(true)
            setAvailableListener(object : RewardedAdHelper.OnAvailableListener {
                override fun onAvailable(available: Boolean) {
                    this@BasePrizeWheelFragment.onVideoAvailable(available)
                }
            })
        }.build()
    }

    protected abstract fun onVideoAvailable(available: Boolean)

    /**
     * 展示 抽奖广告
     */
    fun showWheelAd(onAdClose: () -> Unit) {
        // With no ad ready nothing is shown and onAdClose is never invoked, unlike showVideoAds,
        // which reports false in that case.
        if (wheelAdHelper.haveAd()) {
            wheelAdHelper.show(object : MyAdListener() {

                override fun onAdClicked(adBean: AdBean?) {
                    adBean?.apply {
                        // The click report passes a null callback, so its result is ignored;
                        // clickAdExtraBonus runs even when adBean is null.
                        NetRequestContract.getInstance().reqClickAd(adPlace,
                                adSourceName, adFormatType, adPlaceID, null)
                    }
                    AccountManage.getInstance().clickAdExtraBonus()
                }

                override fun onAdClosed() {
                    onAdClose.invoke()
                }
            })
        }
    }


    /**
     * 显示视频广告
     */
    fun showVideoAds(onAdClose: (reward: Boolean, videoLogId: String?) -> Unit) {
        if (adRewardedHelper.haveAd()) {
            adRewardedHelper.show(activity, object : MyRewardedAdListener() {

                override fun onShow(adBean: AdBean) {
                    LogUtils.d(TAG, "TAdGmRewardedBean = $adBean")
                    // Cleared per video, so a close before this one's id arrives passes no id.
                    videoLogId = null
                    NetRequestContract.getInstance().reqOpenVideo(adBean.adPlace,
                            adBean.adSourceName, adBean.adFormatType, adBean.adPlaceID,
                            object : Back<JSONObject>() {
                                override fun onBack(backBean: ResponseBean<JSONObject>) {
                                    LogUtils.d(TAG, "reqOpenVideo  back = $backBean")
                                    if (backBean.code == 0) {
                                        // Set asynchronously and only on code 0; onAdClosed passes
                                        // this video's id, or null if none has arrived.
                                        videoLogId = backBean.data.getString("videoLogId")
                                    }
                                }
                            })
                }

                override fun onAdClicked(adBean: AdBean?) {
                    adBean?.apply {
                        NetRequestContract.getInstance().reqClickAd(adPlace,
                                adSourceName, adFormatType, adPlaceID, null)
                    }
                    AccountManage.getInstance().clickAdExtraBonus()
                }

                override fun onAdClosed(reward: Boolean) {
                    // Passes whatever videoLogId holds at close time, which is null if the open
                    // request has not succeeded yet.
                    onAdClose.invoke(reward, videoLogId)
                }
            })
        } else {
            // No ad ready: the caller is told right away with no reward and no log id.
            onAdClose.invoke(false, null)
        }
    }


    /**
     * 添加积分动画
     * @param pointsView 积分图片控件
     * @param range 动画范围 控件
     * @param aims 目标 底部 钻石 位置
     */
    fun setPointsAnimation(pointsView: ImageView, range: ViewGroup?, aims: View) {

        // The flying icon is a new view sharing the clicked view's drawable, sized 100 by 100
        // pixels; if range is null it is never attached, but the end callback still fires.
        val goods = ImageView(mContext)
        goods.scaleType = ImageView.ScaleType.CENTER
        goods.setImageDrawable(pointsView.drawable)
        val params = RelativeLayout.LayoutParams(100, 100)
        range?.addView(goods, params)

        /*
        * 获取 动画范围 Layout 控件 位置
         */
        val rangeLocation = IntArray(2)
        range?.getLocationInWindow(rangeLocation)

        /*
        *  获取 点击积分控件 View 位置
         */
        val pointsLocation = IntArray(2)
        pointsView.getLocationInWindow(pointsLocation)

        /*
        *  获取 目标 钻石 位置
         */
        val aimsLocation = IntArray(2)
        aims.getLocationInWindow(aimsLocation)

        //设置 开始 结束位置
        val startX = (pointsLocation[0] - rangeLocation[0]).toFloat() + pointsView.width / 2f
        val startY = (pointsLocation[1] - rangeLocation[1]).toFloat() + pointsView.height / 2f
        val endX = (aimsLocation[0] - rangeLocation[0]).toFloat() + aims.width.toFloat() / 5
        val endY = (aimsLocation[1] - rangeLocation[1]).toFloat()

        val path = Path()
        path.moveTo(startX, startY)
        // The control point has the start's y and the midpoint's x, so the curve leaves
        // horizontally and then bends toward the target.
        path.quadTo((startX + endX) / 2, startY, endX, endY)
        mPathMeasure = PathMeasure(path, false)
        // Animating distance along the path with a linear interpolator over 1000 ms moves the icon
        // at constant speed.
        val valueAnimator = ValueAnimator.ofFloat(0f, mPathMeasure.length)

        valueAnimator.duration = 1000
        valueAnimator.interpolator = LinearInterpolator()



        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float

            mPathMeasure.getPosTan(value, mCurrentPosition, null)//mCurrentPosition此时就是当前的坐标

            // Translation moves the view's top-left corner onto the path point, since the new view
            // is laid out at the range's origin.
            goods.translationX = mCurrentPosition[0]
            goods.translationY = mCurrentPosition[1]

        }

        valueAnimator.start()
        // Added after start(); only onAnimationEnd has a body, and it fires at the end of the run,
        // so it is still received.
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

            // Android also calls onAnimationEnd after a cancel, so the icon is removed, the coin
            // sound plays and the subclass is notified in that case too.
            override fun onAnimationEnd(animation: Animator) {
                LogUtils.d("", "-----------------onAnimationEnd-------------------")
                range?.removeView(goods)
                SoundPoolManage.getInstance().playGoldCoin()
                onPointsAnimationEnd()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

        })

    }

    /**
     * 积分动画 结束
     */
    protected abstract fun onPointsAnimationEnd()


    companion object {
        internal val TAG = BasePrizeWheelFragment::class.java.simpleName
    }
}
