/*
 * Lists an order's items as rows of quantity, product name and line total. The list is seeded once
 * from the list passed in, and each row is priced in the currency the shared cart holds when that
 * row is bound; a tap goes to onItemClick.
 */
package checkout.confirm

import android.view.LayoutInflater
import android.view.ViewGroup
import app.extension.asPrice
import base.BaseListAdapter
import base.BaseViewHolder
import basket.BasketModel
import com.elnevik.storefrontapp.data.basket.models.CartItem
import databinding.ItemProductBinding

/**
 * The items an order is about to buy, starting with [basketItems], priced in the shared cart's
 * currency; a tap reports the item.
 */
class CheckoutBasketAdapter(basketItems: List<CartItem>, private val basketModel: BasketModel) :
    BaseListAdapter<CartItem, CheckoutBasketAdapter.ItemViewHolder>() {

    init {
        // Fills the base adapter's items directly, so the rows exist from construction without a
        // submit or a change notification.
        items.addAll(basketItems)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(ItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    inner class ItemViewHolder(binding: ItemProductBinding) : BaseViewHolder<ItemProductBinding>(binding) {
        override fun bind(position: Int, obj: Any?) {
            val item = obj as CartItem
            // For example, quantity 2 of a product named Tea shows "2 × Tea".
            binding.name.text = "${item.quantity} × ${item.product?.name}"
            binding.price.text = item.lineTotal.asPrice(basketModel.cart.value?.currency)
            binding.root.setOnClickListener { onItemClick(it, item, position) }
        }
    }
}
