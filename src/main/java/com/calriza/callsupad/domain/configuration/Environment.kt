package com.calriza.callsupad.domain.configuration

/**
 * Adding a value breaks the exhaustive when in adParamsDebug until handled.
 */
enum class Environment {
    Debug, Release
}
