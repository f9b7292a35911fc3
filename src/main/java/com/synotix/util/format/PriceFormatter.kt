/*
 * Formats in the US currency style whatever the device locale, dividing by 100.0 first, so 899
 * becomes "$8.99".
 */
package com.synotix.util.format

import java.text.NumberFormat
import java.util.Locale
import javax.inject.Inject

class PriceFormatter @Inject constructor() {
    /**
     * Cents as dollars, e.g. 1234 -> "$12.34".
     */
    fun asPrice(cents: Int): String = NumberFormat.getCurrencyInstance(Locale.US).format(cents / 100.0)
}
