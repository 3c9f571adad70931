/*
 * Adds chainable logging extensions for any value. Each one logs the receiver's toString, prefixed
 * with the caller's file, line and method taken from the current thread's stack trace, then
 * returns the receiver unchanged. Each level comes as a property that uses the shared TAG and as a
 * function that takes extra text and a tag. The caller frame is chosen by a fixed index, so the
 * result depends on where the inlined body ends up.
 */
package com.calriza.callsupad.utils

import android.util.Log

/**
 * This is the tag for every property form and the default tag for every function form; DataUtils
 * shadows it with its own private TAG.
 */
const val TAG = "#_#"
/**
 * Annotates the xVerbose property declared below, suppressing the unused and spelling warnings for
 * it alone.
 */
@Suppress("unused", "SpellCheckingInspection")

val <T> T.xVerbose: T
    inline get() {
        // Index 3 is fixed for the inlined getter, so calling through an extra wrapper function
        // moves the intended caller to a different frame.
        val caller = Thread.currentThread().stackTrace[3]
        val log =
            "(${caller.fileName}:${caller.lineNumber})::${caller.methodName}()\n${this}"
        Log.v(TAG, log)
        return this
    }

inline fun <T> T.xVerbose(extra: String = "", tag: String = TAG): T {
    // Function forms read index 4, one deeper than the getter forms, and their message puts extra
    // after the method name.
    val caller = Thread.currentThread().stackTrace[4]
    val log =
        "(${caller.fileName}:${caller.lineNumber})::${caller.methodName}() $extra\n$this"
    Log.v(tag, log)
    return this
}

val <T> T.xDebug: T
    inline get() {
        val caller = Thread.currentThread().stackTrace[3]
        val log =
            "(${caller.fileName}:${caller.lineNumber})::${caller.methodName}()\n${this}"
        Log.d(TAG, log)
        return this
    }

/**
 * Generates Java overloads for the default parameters; among the function forms, only xDebug has
 * this annotation.
 */
@JvmOverloads
inline fun <T> T.xDebug(extra: String = "", tag: String = TAG): T {
    val caller = Thread.currentThread().stackTrace[4]
    val log =
        "(${caller.fileName}:${caller.lineNumber})::${caller.methodName}() $extra\n$this"
    Log.d(tag, log)
    return this
}

val <T> T.xInfo: T
    inline get() {
        val caller = Thread.currentThread().stackTrace[3]
        val log =
            "(${caller.fileName}:${caller.lineNumber})::${caller.methodName}()\n${this}"
        Log.i(TAG, log)
        return this
    }

inline fun <T> T.xInfo(extra: String = "", tag: String = TAG): T {
    val caller = Thread.currentThread().stackTrace[4]
    val log =
        "(${caller.fileName}:${caller.lineNumber})::${caller.methodName}() $extra\n$this"
    Log.i(tag, log)
    return this
}

val <T> T.xWarn: T
    inline get() {
        val caller = Thread.currentThread().stackTrace[3]
        val log =
            "(${caller.fileName}:${caller.lineNumber})::${caller.methodName}()\n${this}"
        Log.w(TAG, log)
        return this
    }

inline fun <T> T.xWarn(extra: String = "", tag: String = TAG): T {
    val caller = Thread.currentThread().stackTrace[4]
    val log =
        "(${caller.fileName}:${caller.lineNumber})::${caller.methodName}() $extra\n$this"
    Log.w(tag, log)
    return this
}

val <T> T.xError: T
    inline get() {
        val caller = Thread.currentThread().stackTrace[3]
        val log =
            "(${caller.fileName}:${caller.lineNumber})::${caller.methodName}()\n${this}"
        Log.e(TAG, log)
        return this
    }

inline fun <T> T.xError(extra: String = "", tag: String = TAG): T {
    val caller = Thread.currentThread().stackTrace[4]
    val log =
        "(${caller.fileName}:${caller.lineNumber})::${caller.methodName}() $extra\n$this"
    Log.e(tag, log)
    return this
}

/**
 * The xDebug property getter and these two functions would share one static JVM signature, so each
 * function gets its own name. Being non-inline, each wrapper adds a stack frame, which changes the
 * frame that xDebug() reports.
 */
@JvmName("getXDebugOf")
fun <T> T.getXDebug(): T = xDebug()

@JvmName("getXDebugArg")
fun <T> getXDebug(value: T): T = value.xDebug()
