/*
 * Binds cart items to ItemCartBinding rows, pricing each in the currency of the shared cart's
 * latest value. Clicks go to BaseListAdapter's onItemClick with the tapped view, the item and its
 * position.
 */
package cart

import android.view.LayoutInflater
import android.view.ViewGroup
import base.BaseListAdapter
import base.BaseViewHolder
import basket.BasketModel
import com.elnevik.storefrontapp.data.basket.models.CartItem
import databinding.ItemCartBinding

/** The cart's lines; taps on plus, minus, the choices and the row are reported with the item. */
class CartAdapter(private val basketModel: BasketModel) : BaseListAdapter<CartItem, CartAdapter.CartItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CartItemViewHolder(ItemCartBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    inner class CartItemViewHolder(binding: ItemCartBinding) : BaseViewHolder<ItemCartBinding>(binding) {
        override fun bind(position: Int, obj: Any?) {
            val item = obj as CartItem
            binding.setItem(item, basketModel.cart.value?.currency)
            // All four views share one listener body, so a receiver tells them apart by the view
            // it is handed.
            listOf(binding.btnPlus, binding.btnMinus, binding.detailsText, binding.root).forEach { view ->
                view.setOnClickListener { onItemClick(it, item, position) }
            }
        }
    }
}
