package com.calriza.callsupad.domain.centralization

import android.app.NotificationManager
import android.content.Context
import androidx.core.content.ContextCompat
import com.calriza.callsupad.App

/**
 * Built when this file's class first loads, so App.instance must already be set.
 */
val NC = NotificationCenter(App.instance.applicationContext)

fun getNotificationManager(context: Context): NotificationManager? =
    ContextCompat.getSystemService(context, NotificationManager::class.java)
