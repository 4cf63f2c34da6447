/*
 * Wraps the inflated orders screen. It finds the included toolbar and state layouts, each wrapped
 * in its own binding, and the orders list. It then ties a loading flag to the state layout's
 * loader. Create it through the companion's inflate, and set state only after the root has a
 * lifecycle owner in its view tree.
 */
package q7

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.makane.superchickenjo.R

/** Binding of layout fragment_fashion_orders. */
class FragmentFashionOrdersBinding(root: View) : ViewDataBinding(root) {
    val toolbarLayout = LayoutFashionToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val layoutState = LayoutStateBinding(root.findViewById(R.id.layoutState))
    val ordersList: RecyclerView = root.findViewById(R.id.ordersList)

    /** The screen's loading state, shown by the layout state's loader while its view lives. */
    var state: LiveData<Boolean>? = null
        set(value) {
            field = value
            // The owner is looked up from the root's view tree at the moment of setting, and the
            // !! throws if none is found. A null value only clears the field and adds no observer.
            value?.observe(ViewTreeLifecycleOwner.get(root)!!) { layoutState.progress.isVisible = it }
        }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentFashionOrdersBinding(inflateInternal(inflater, R.layout.fragment_fashion_orders, parent, attachToParent))
    }
}
