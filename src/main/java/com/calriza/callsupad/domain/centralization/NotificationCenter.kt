/*
 * Registers Android notification channels and builds notifications on them. Construction walks
 * every ChannelId and, on Android 8.0 and later, creates a system channel whose id is the enum
 * name. createNotification passes that same name to the builder, so a notification only lands in
 * its channel if the enum name and the registered id stay in step. One shared instance, NC, is
 * built from the application context.
 */
package com.calriza.callsupad.domain.centralization

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.calriza.callsupad.App
import com.calriza.callsupad.R

data class NotificationCenter(
    // 防止内存泄漏，Context应该使用 applicationContext
    val applicationContext: Context
) {

    /**
     * ### 一个通知渠道，在Android8.0 有不同含义；在8.0以下只作为一个通知定位的标识，没太大意义。
     */
    enum class ChannelId(@StringRes val channelNameRes: Int) {
        Service(channelNameRes = R.string.str_service)
    }

    init {
        ChannelId.values().forEach {
            addNotificationChannel(it)
        }
    }

    private fun addNotificationChannel(channelId: ChannelId) {
        // Channels exist only from API 26; below that, the enum name is just a tag handed to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = applicationContext.getString(channelId.channelNameRes)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(channelId.name, channelName, importance)
            getNotificationManager(applicationContext)
                ?.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * ### 创建标准的通知
     * [notificationBuilderBlock] 通知
     */
    fun createNotification(
        channelId: ChannelId,
        titleText: String = "",
        contentText: String = "",
        notificationBuilderBlock: (NotificationCompat.Builder.() -> Unit)? = null
    ): Notification {
        val notificationBuilder =
            NotificationCompat.Builder(applicationContext, channelId.name)
                .setContentTitle(titleText)
                .setContentText(contentText)

        // The block runs after title and text are set, so it can override them or add icons and
        // actions before build.
        notificationBuilderBlock?.invoke(notificationBuilder)

        return notificationBuilder
            .build()
    }
}

/**
 * Reads App.instance when this value is first initialized, so App.instance must already be set by
 * then.
 */
val NC = NotificationCenter(App.instance.applicationContext)

/**
 * May return null when the service is not available, so callers use a safe call.
 */
fun getNotificationManager(context: Context): NotificationManager? =
    ContextCompat.getSystemService(context, NotificationManager::class.java)
