/*
 * Holds one cart row's views and fills its name, chosen options, quantity and line total from a
 * cart item. The minus, plus and remove views are exposed for the adapter to wire up.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import app.extension.asPrice
import app.extension.choices
import com.elnevik.storefrontapp.data.basket.models.CartItem
import com.makane.superchickenjo.R

/** Binding of layout item_cart, a cart line with its quantity buttons; also used by the fashion cart. */
class ItemCartBinding(root: View) : ViewDataBinding(root) {
    val name: TextView = root.findViewById(R.id.name)
    val detailsText: TextView = root.findViewById(R.id.detailsText)
    val quantity: TextView = root.findViewById(R.id.quantity)
    val lineTotal: TextView = root.findViewById(R.id.lineTotal)
    val btnMinus: View = root.findViewById(R.id.btnMinus)
    val btnPlus: View = root.findViewById(R.id.btnPlus)
    val removeHint: View = root.findViewById(R.id.removeHint)

    /**
     * The currency is used only for the line total. A cart item without a product shows no name.
     */
    fun setItem(item: CartItem, currency: String?) {
        name.text = item.product?.name
        detailsText.text = item.choices()
        quantity.text = item.quantity.toString()
        lineTotal.text = item.lineTotal.asPrice(currency)
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemCartBinding(inflateInternal(inflater, R.layout.item_cart, parent, attachToParent))
    }
}
