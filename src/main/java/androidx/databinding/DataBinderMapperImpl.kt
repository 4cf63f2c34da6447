package androidx.databinding

import android.view.View

/** The binding class of each layout that DataBindingUtil inflates. */
class DataBinderMapperImpl {
    fun getDataBinder(view: View, layoutId: Int): ViewDataBinding =
        throw IllegalArgumentException("No binding for layout $layoutId")
}
