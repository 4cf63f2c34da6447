/*
 * Looks up the basket screen's toolbar, total price, checkout and continue-shopping buttons, and
 * progress view once, at construction. The loading setter shows the progress view only for true,
 * so both null and false hide it. The binding is built through inflate, which hands the inflated
 * root of fragment_fashion_basket to the constructor.
 */
package q7

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import com.makane.superchickenjo.R

/** Binding of layout fragment_fashion_basket. */
class FragmentFashionBasketBinding(root: View) : ViewDataBinding(root) {
    val toolbarLayout = LayoutFashionToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val totalPriceTxt: TextView = root.findViewById(R.id.totalPriceTxt)
    val checkoutBtn: View = root.findViewById(R.id.checkoutBtn)
    val continueShopping: View = root.findViewById(R.id.continueShopping)
    private val progress: View = root.findViewById(R.id.progress)

    var loading: Boolean? = null
        set(value) {
            field = value
            // Null counts as not loading.
            progress.isVisible = value == true
        }

    companion object {
        /**
         * Inflates fragment_fashion_basket and wraps its root.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentFashionBasketBinding(inflateInternal(inflater, R.layout.fragment_fashion_basket, parent, attachToParent))
    }
}
