package com.calriza.callsupad.domain.centralization

/**
 * One instance shared process-wide; currentContact has no synchronisation.
 */
val SC = StateCenter()
