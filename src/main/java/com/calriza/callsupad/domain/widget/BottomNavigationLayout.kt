/*
 * Subclasses TabLayout without adding behaviour; only the constructor differs.
 */
package com.calriza.callsupad.domain.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout
import com.calriza.callsupad.R

/**
 * A null defStyleAttr, the default, resolves to R.attr.tabStyle.
 */
class BottomNavigationLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int? = null
) : TabLayout(context, attributeSet, defStyleAttr ?: R.attr.tabStyle)
