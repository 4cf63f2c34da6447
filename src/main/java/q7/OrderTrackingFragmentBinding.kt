/*
 * Wraps the order tracking screen: the included toolbar, the details section holding the item
 * list, a back-to-main button, and the screen's title, state, total and progress views. uiState
 * drives the progress view through LiveData and needs the root to have a view-tree lifecycle owner
 * when set. uiModel copies an order's three texts in at once.
 */
package q7

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.makane.superchickenjo.R
import za.OrderTrackingUiModel

/** Binding of layout order_tracking_fragment. */
class OrderTrackingFragmentBinding(root: View) : ViewDataBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val orderTrackingOrderDetailsSection = DetailsSection(root.findViewById(R.id.orderTrackingOrderDetailsSection))
    val backToMainBtn: View = root.findViewById(R.id.backToMainBtn)
    // The included toolbar has a title too and comes first: take the layout's own.
    private val title = (root as ViewGroup).children.first { it.id == R.id.title } as TextView
    private val state: TextView = root.findViewById(R.id.state)
    private val total: TextView = root.findViewById(R.id.total)
    private val progress: View = root.findViewById(R.id.progress)

    /** The section that lists the order's items. */
    class DetailsSection(root: View) : ViewDataBinding(root) {
        val rc: RecyclerView = root.findViewById(R.id.rc)
    }

    var uiState: LiveData<Boolean>? = null
        set(value) {
            field = value
            // The lifecycle owner comes from the root's view tree. With none present the !!
            // throws. A null value clears the field and adds no observer.
            value?.observe(ViewTreeLifecycleOwner.get(root)!!) { progress.isVisible = it }
        }

    var uiModel: OrderTrackingUiModel? = null
        set(value) {
            field = value
            // A null model sets all three texts to null, which clears them.
            title.text = value?.title
            state.text = value?.state
            total.text = value?.total
        }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            OrderTrackingFragmentBinding(inflateInternal(inflater, R.layout.order_tracking_fragment, parent, attachToParent))
    }
}
