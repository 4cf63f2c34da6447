/*
 * Shows delivery methods in product cards: the name in the title, the allowed payment options in
 * the line below, and a tap passed on to the base adapter's onItemClick with the method and its
 * position.
 */
package deliverymethod

import android.view.LayoutInflater
import android.view.ViewGroup
import base.BaseListAdapter
import base.BaseViewHolder
import com.elnevik.storefrontapp.data.checkout.models.DeliveryMethodInterface
import databinding.ItemProductBinding

/** The delivery methods to choose from, with the payments each allows; a tap reports the method. */
class DeliveryMethodAdapter : BaseListAdapter<DeliveryMethodInterface, DeliveryMethodAdapter.MethodViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MethodViewHolder(ItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    inner class MethodViewHolder(binding: ItemProductBinding) : BaseViewHolder<ItemProductBinding>(binding) {
        override fun bind(position: Int, obj: Any?) {
            // An item that is not a delivery method throws ClassCastException.
            val method = obj as DeliveryMethodInterface
            binding.name.text = method.name
            // Names are lowercased and joined with ", ", so options CASH and CARD show as "cash,
            // card". With no rules or options the line is left empty.
            binding.price.text = method.rules?.paymentOptions?.joinToString { it.name.lowercase() }
            binding.root.setOnClickListener { onItemClick(it, method, position) }
        }
    }
}
