package util

import android.widget.EditText

object CodeDigitSetter {
    /** Puts the [index]th character of [code] into [field]. */
    fun setDigit(code: String, index: Int, field: EditText) {
        field.setText(code[index].toString())
    }
}
