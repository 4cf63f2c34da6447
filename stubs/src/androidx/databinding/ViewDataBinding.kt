// Stand-in for androidx.databinding's runtime (ViewDataBinding), which no registry here serves:
// only the members the app calls. A binding here sets its views as soon as a variable is set, so
// nothing is ever pending.
package androidx.databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner

abstract class ViewDataBinding(val root: View) {
    var lifecycleOwner: LifecycleOwner? = null

    open fun executePendingBindings() {}
}
