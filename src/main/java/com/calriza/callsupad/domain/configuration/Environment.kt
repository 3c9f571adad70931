package com.calriza.callsupad.domain.configuration

/**
 * Adding a value breaks the exhaustive when in getAdParams_debug until handled.
 */
enum class Environment {
    Debug, Release
}
