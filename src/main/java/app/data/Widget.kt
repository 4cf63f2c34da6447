package app.data

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** A view that shows a data adapter's model and tells its listener when the data behind it has changed. */
open class Widget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), DataAdapter.Host {

    interface Listener {
        /** The data behind the widget changed: load the screen's content again. */
        fun onRefresh()
    }

    var listener: Listener? = null

    fun onDataChanged() {
        listener?.onRefresh()
    }
}
