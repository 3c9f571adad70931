/*
 * Picks the environment from the context's debug flag unless one is passed in, and maps it to the
 * ad debug parameter.
 */
package com.calriza.callsupad.domain.configuration

import android.content.Context
import com.calriza.callsupad.App
import com.calriza.callsupad.domain.utils.isApkInDebug

data class ConfigurationCenter(
    var context: Context,
    var environment: Environment = if (context.isApkInDebug()) Environment.Debug else Environment.Release
) {
    /**
     * ### 广告参数，是否调试
     */
    val adParamsDebug: Int
        get() = when (environment) {
            // The getter runs on each read, so reassigning environment changes the result at once:
            // Debug gives 1, Release 0.
            Environment.Debug -> 1
            Environment.Release -> 0
        }
}

val CC = ConfigurationCenter(App.instance.applicationContext)
