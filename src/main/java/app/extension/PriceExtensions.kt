package app.extension

import java.util.Locale

/** An amount as the app shows prices: two decimals, then the currency. */
fun Double?.asPrice(currency: String?): String = "%.2f %s".format(Locale.ENGLISH, this ?: 0.0, currency.orEmpty()).trim()
