/*
 * Shared helpers that turn failures into null or false, resolve strings through App.instance
 * instead of a caller's Context, and raise a purchase prompt on whichever activity ActivityStack
 * lists last.
 */
package com.calriza.callsupad.domain.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import androidx.annotation.StringRes
import com.calriza.callsupad.ActivityStack
import com.calriza.callsupad.App
import com.calriza.callsupad.R
import com.calriza.callsupad.custom.DialogGeneral
import com.calriza.callsupad.ui.activity.BCCountryActivity
import com.calriza.callsupad.utils.xDebug
import com.calriza.callsupad.utils.xWarn

/**
 * 运行代码，出现异常捕获异常并获取null
 */
inline fun <R> runOrNull(block: () -> R): R? {
    return try {
        block()
    } catch (ex: Throwable) {
        // Passes the throwable to xWarn, then yields null; since Throwable is caught, Errors also
        // become null.
        ex.xWarn
        null
    }
}

/**
 * 判断是否为debug模式
 */
fun Context.isApkInDebug(): Boolean {
    return try {
        val info = applicationInfo
        // Tests only the FLAG_DEBUGGABLE bit; other flags set beside it do not change the result.
        info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    } catch (e: Exception) {
        false
    }
}

fun getString(@StringRes resId: Int): String {
    return App.instance.getString(resId);
}

/**
 * Yields null and shows nothing when ActivityStack holds no activities.
 */
fun showBuyAlternateNumberDialog(): Unit? = ActivityStack.getActivities().lastOrNull()?.let { context ->
    DialogGeneral.Builder()
        .setContext(context)
        .setTitle(R.string.str_not_purchased_num_hint)
        .setConfirm(R.string.str_buy_now)
        .setClickListener(object : DialogGeneral.OnDialogClickListener {
            override fun onClickL(isConfirm: Boolean) {
                // Only the confirm button opens BCCountryActivity.
                if (isConfirm) {
                    context.startActivity(Intent(context, BCCountryActivity::class.java))
                }
            }
        }).build()
        .show()
        .xDebug
}
