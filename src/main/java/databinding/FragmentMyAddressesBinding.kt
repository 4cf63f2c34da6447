/*
 * Holds the views of the standard address-book screen, with its toolbar and empty-state bindings,
 * and tints the add button with a colour it is given.
 */
package databinding

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.makane.superchickenjo.R
import q7.LayoutToolbarBinding

/** Binding of layout fragment_my_addresses. */
class FragmentMyAddressesBinding(root: View) : ViewDataBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val emptyContainer = LayoutEmptyBinding(root.findViewById(R.id.emptyContainer))
    val addressList: RecyclerView = root.findViewById(R.id.addressList)
    val refreshLayout: SwipeRefreshLayout = root.findViewById(R.id.refreshLayout)
    val addAddressBtn: View = root.findViewById(R.id.addAddressBtn)

    /** The store's accent colour, worn by the add button. */
    var shopifyCustomization: Int? = null
        set(value) {
            field = value
            // The int is used as a colour. Null leaves the current tint in place rather than
            // resetting it.
            value?.let { addAddressBtn.backgroundTintList = ColorStateList.valueOf(it) }
        }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentMyAddressesBinding(inflateInternal(inflater, R.layout.fragment_my_addresses, parent, attachToParent))
    }
}
