/*
 * Sealed root for domain errors, so a when over its subclasses can be exhaustive.
 */
package com.calriza.callsupad.domain

sealed class CustomException : Exception()
