/*
 * Holds the basket screen's views. It shows the loader from a flag and keeps the item count in
 * step with a basket model's cart for as long as the view lives.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewTreeLifecycleOwner
import basket.BasketModel
import com.makane.superchickenjo.R

/** Binding of layout fragment_basket. */
class FragmentBasketBinding(root: View) : ViewDataBinding(root) {
    val totalPriceTxt: TextView = root.findViewById(R.id.totalPriceTxt)
    val checkoutBtn: View = root.findViewById(R.id.checkoutBtn)
    val continueShopping: View = root.findViewById(R.id.continueShopping)
    private val itemsCount: TextView = root.findViewById(R.id.itemsCount)
    private val progress: View = root.findViewById(R.id.progress)

    /**
     * Null counts as not loading.
     */
    fun setLoading(loading: Boolean?) {
        progress.isVisible = loading == true
    }

    /** The basket whose item count the screen shows while its view lives. */
    fun setModel(model: BasketModel?) {
        // Root must be attached under a lifecycle owner, or the !! throws. A null model or cart
        // observes nothing.
        model?.cart?.observe(ViewTreeLifecycleOwner.get(root)!!) {
            // A null count shows as 0. The count picks the plural form for the device's language
            // and also fills it in, as in "3 items".
            itemsCount.text = root.resources.getQuantityString(R.plurals.items_count, it.itemsCount ?: 0, it.itemsCount ?: 0)
        }
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentBasketBinding(inflateInternal(inflater, R.layout.fragment_basket, parent, attachToParent))
    }
}
