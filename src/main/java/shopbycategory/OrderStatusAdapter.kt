/*
 * Lists order statuses, held as Collections items, in the shared product-row layout. Each holder
 * writes the item's name and passes a tap, with the item and its position, to the base adapter's
 * onItemClick.
 */
package shopbycategory

import android.view.LayoutInflater
import android.view.ViewGroup
import base.BaseListAdapter
import base.BaseViewHolder
import com.elnevik.storefrontapp.data.product.models.Collections
import databinding.ItemProductBinding

/** Order statuses to filter by, as named groups; a tap reports the status. */
class OrderStatusAdapter : BaseListAdapter<Collections, OrderStatusAdapter.StatusViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StatusViewHolder(ItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    inner class StatusViewHolder(binding: ItemProductBinding) : BaseViewHolder<ItemProductBinding>(binding) {
        override fun bind(position: Int, obj: Any?) {
            // The cast throws if the base adapter passes anything but a Collections item.
            val status = obj as Collections
            binding.name.text = status.name
            binding.root.setOnClickListener { onItemClick(it, status, position) }
        }
    }
}
