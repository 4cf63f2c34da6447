// Stand-in for androidx.databinding's runtime (DataBindingUtil), which no registry here serves:
// it inflates a layout and hands it to the binding class made for that layout, which the app's
// DataBinderMapperImpl names (as the data binding compiler would have written it).
package androidx.databinding

import android.view.LayoutInflater
import android.view.ViewGroup

object DataBindingUtil {
    @JvmStatic
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T {
        val view = ViewDataBinding.inflateInternal(inflater, layoutId, parent, attachToParent)
        @Suppress("UNCHECKED_CAST")
        return DataBinderMapperImpl().getDataBinder(view, layoutId) as T
    }
}
