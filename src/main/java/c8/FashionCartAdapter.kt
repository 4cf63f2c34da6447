package c8

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import base.BaseListAdapter
import base.BaseViewHolder
import basket.BasketModel
import com.elnevik.storefrontapp.data.basket.models.CartItem
import databinding.ItemCartBinding

/**
 * The fashion cart's lines. Taps on plus, minus and the row are reported with the item; until
 * editing is enabled, a row offers to be removed by a tap.
 */
class FashionCartAdapter(private val basketModel: BasketModel) : BaseListAdapter<CartItem, FashionCartAdapter.CartItemViewHolder>() {

    private var editing = false

    fun enableEditing() {
        editing = true
        notifyDataSetChanged()
    }

    fun submitList(list: List<CartItem>) = setItems(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CartItemViewHolder(ItemCartBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    inner class CartItemViewHolder(binding: ItemCartBinding) : BaseViewHolder<ItemCartBinding>(binding) {
        override fun bind(position: Int, obj: Any?) {
            val item = obj as CartItem
            binding.setItem(item, basketModel.cart.value?.currency)
            binding.removeHint.isVisible = !editing
            listOf(binding.btnPlus, binding.btnMinus, binding.root).forEach { view ->
                view.setOnClickListener { onItemClick(it, item, position) }
            }
        }
    }
}
