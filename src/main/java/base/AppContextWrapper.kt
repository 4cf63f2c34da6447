package base

import android.content.Context
import android.content.res.Resources
import androidx.annotation.StringRes

/** The application Context, handed to view models and use cases so they never hold a screen's. */
class AppContextWrapper(private val context: Context) {
    fun getContext(): Context = context

    fun getString(@StringRes id: Int): String = context.getString(id)

    val resources: Resources get() = context.resources
}
