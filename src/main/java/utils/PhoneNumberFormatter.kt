package utils

import android.content.Context
import android.net.ConnectivityManager

object PhoneNumberFormatter {
    /** The number as digits only, keeping a leading "+": "+962 (79) 000-0001" gives "+962790000001". */
    fun format(number: String): String {
        val digits = number.filter { it.isDigit() }
        return if (number.trim().startsWith("+")) "+$digits" else digits
    }

    /** Whether the device has a connected network. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
