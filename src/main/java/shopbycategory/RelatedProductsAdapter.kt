/*
 * Shows products as cards in the shared product-row layout. Each holder writes the name and price,
 * and sends a tap to onItemClick with the product and its position.
 */
package shopbycategory

import android.view.LayoutInflater
import android.view.ViewGroup
import base.BaseListAdapter
import base.BaseViewHolder
import com.elnevik.storefrontapp.data.product.models.Product
import databinding.ItemProductBinding

/** Product cards: name and price; a tap reports the product. */
class RelatedProductsAdapter : BaseListAdapter<Product, RelatedProductsAdapter.ProductViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProductViewHolder(ItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    inner class ProductViewHolder(binding: ItemProductBinding) : BaseViewHolder<ItemProductBinding>(binding) {
        override fun bind(position: Int, obj: Any?) {
            val product = obj as Product
            binding.name.text = product.name
            // With no price the text is null. Otherwise it reads "<promotion price, or the price's
            // value> <currency>". The currency is an empty string when null, which leaves a
            // trailing space.
            binding.price.text = product.price?.let { "${product.promotionsPrice ?: it.value} ${it.finalCurrency.orEmpty()}" }
            binding.root.setOnClickListener { onItemClick(it, product, position) }
        }
    }
}
