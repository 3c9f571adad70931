@file:JvmName("ConfigurationCenterKt")
package com.calriza.callsupad.domain.configuration

import com.calriza.callsupad.App

/**
 * Environment defaults from the APK debug flag at first load, but stays mutable.
 */
val CC = ConfigurationCenter(App.instance.applicationContext)
