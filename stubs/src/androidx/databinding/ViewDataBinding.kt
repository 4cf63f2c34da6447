// Stand-in for androidx.databinding's runtime (ViewDataBinding), which no registry here serves:
// only the members the app calls. A binding here sets its views as soon as a variable is set, so
// nothing is ever pending.
package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner

abstract class ViewDataBinding(val root: View) {
    var lifecycleOwner: LifecycleOwner? = null

    open fun executePendingBindings() {}

    companion object {
        /** Inflates [layoutId] for a binding's inflate(): the layout's own root, attached or not. */
        @JvmStatic
        fun inflateInternal(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): View =
            inflater.inflate(layoutId, parent, false).also { if (attachToParent) parent?.addView(it) }
    }
}
