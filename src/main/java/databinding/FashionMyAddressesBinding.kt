/*
 * Holds the views of the fashion address-book screen, including its toolbar and empty-state
 * bindings. It shows the progress view from a loading LiveData.
 */
package databinding

import android.view.View
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.makane.superchickenjo.R
import q7.LayoutFashionToolbarBinding

/** Binding of layout fragment_fashion_my_addresses. */
class FashionMyAddressesBinding(root: View) : ViewDataBinding(root) {
    val toolbarLayout = LayoutFashionToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val emptyContainer = LayoutEmptyBinding(root.findViewById(R.id.emptyContainer))
    val addressList: RecyclerView = root.findViewById(R.id.addressList)
    val refreshLayout: SwipeRefreshLayout = root.findViewById(R.id.refreshLayout)
    val addAddressBtn: View = root.findViewById(R.id.addAddressBtn)
    private val progress: View = root.findViewById(R.id.progress)

    /** The screen's loading state, shown while its view lives. */
    var state: LiveData<Boolean>? = null
        set(value) {
            field = value
            // The lifecycle owner comes from the view tree, so state must be set after root is
            // attached under a lifecycle owner, or the !! throws. True shows the progress view and
            // false hides it.
            value?.observe(ViewTreeLifecycleOwner.get(root)!!) { progress.isVisible = it }
        }
}
