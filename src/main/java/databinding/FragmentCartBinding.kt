/*
 * Holds the cart screen's list, its empty message and its loader. It shows the empty message from
 * a basket model's cart.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import basket.BasketModel
import com.makane.superchickenjo.R

/** Binding of layout fragment_cart. */
class FragmentCartBinding(root: View) : ViewDataBinding(root) {
    val cartRc: RecyclerView = root.findViewById(R.id.cartRc)
    private val emptyCart: View = root.findViewById(R.id.txtEmptyCart)
    private val progress: View = root.findViewById(R.id.progress)

    /**
     * Null counts as not loading.
     */
    fun setLoading(loading: Boolean?) {
        progress.isVisible = loading == true
    }

    /** The basket whose emptiness the screen shows while its view lives. */
    fun setModel(model: BasketModel?) {
        // The empty message shows when items is null or empty. Root must be attached under a
        // lifecycle owner, or the !! throws; a null model does nothing.
        model?.cart?.observe(ViewTreeLifecycleOwner.get(root)!!) { emptyCart.isVisible = it.items.isNullOrEmpty() }
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentCartBinding(inflateInternal(inflater, R.layout.fragment_cart, parent, attachToParent))
    }
}
