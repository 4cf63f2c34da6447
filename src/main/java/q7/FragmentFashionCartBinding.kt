/*
 * Looks up the cart screen's list, empty-cart block and progress view once, at construction. The
 * loading setter shows the progress view only for true, so both null and false hide it. The
 * binding is built through inflate from fragment_fashion_cart.
 */
package q7

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.makane.superchickenjo.R

/** Binding of layout fragment_fashion_cart. */
class FragmentFashionCartBinding(root: View) : ViewDataBinding(root) {
    val cartRc: RecyclerView = root.findViewById(R.id.cartRc)
    /**
     * The empty-cart block gets its own binding, built from the included view.
     */
    val includeEmptyCart = LayoutEmptyCartBinding(root.findViewById(R.id.includeEmptyCart))
    private val progress: View = root.findViewById(R.id.progress)

    var loading: Boolean? = null
        set(value) {
            field = value
            progress.isVisible = value == true
        }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentFashionCartBinding(inflateInternal(inflater, R.layout.fragment_fashion_cart, parent, attachToParent))
    }
}
