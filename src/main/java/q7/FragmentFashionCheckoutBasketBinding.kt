/*
 * Looks up the checkout bag's title, item list and view-all button once, at construction.
 * setConfig writes the store's name into the title, and the binding is built through inflate from
 * fragment_fashion_checkout_basket.
 */
package q7

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import base.AppSettings
import com.makane.superchickenjo.R

/** Binding of layout fragment_fashion_checkout_basket. */
class FragmentFashionCheckoutBasketBinding(root: View) : ViewDataBinding(root) {
    private val title: TextView = root.findViewById(R.id.title)
    val itemsRv: RecyclerView = root.findViewById(R.id.itemsRv)
    val viewAllBtn: View = root.findViewById(R.id.viewAllBtn)

    /** The store the bag is bought from, named in the title. */
    fun setConfig(config: AppSettings.Config?) {
        // A null config or store name puts an empty name into the title's format.
        title.text = root.context.getString(R.string.your_bag_at, config?.storeName ?: "")
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentFashionCheckoutBasketBinding(inflateInternal(inflater, R.layout.fragment_fashion_checkout_basket, parent, attachToParent))
    }
}
