/*
 * Domain error naming which phone number, source or destination, was null.
 */
package com.calriza.callsupad.domain

data class ParameterShouldNotBeNull(val parameter: Parameter) : CustomException() {
    enum class Parameter {
        SourceNumber, DestinationNumber
    }
}
