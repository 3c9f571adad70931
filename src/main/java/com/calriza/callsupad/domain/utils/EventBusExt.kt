/*
 * Registers or unregisters the receiver on the default EventBus only when needed, so repeated
 * calls never double-register or unregister an absent subscriber.
 */
package com.calriza.callsupad.domain.utils

import org.greenrobot.eventbus.EventBus

/**
 * 注册当前对象到eventBus
 */
fun <T> T.registerEventBusIfNotRegistered() {
    val bus = EventBus.getDefault();
    if (!bus.isRegistered(this)) {
        bus.register(this);
    }
}

/**
 * 从eventBus中注销当前对象
 */
fun <T> T.unregisterEventBusIfRegistered() {
    val bus = EventBus.getDefault();
    if (bus.isRegistered(this)) {
        bus.unregister(this);
    }
}
