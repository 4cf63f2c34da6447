package addresses

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import base.BaseListAdapter
import base.BaseViewHolder
import com.elnevik.storefrontapp.data.address.models.Address
import databinding.ItemProductBinding

/** The shopper's addresses; the marked one is the selected address, a tap reports the address. */
class AddressAdapter : BaseListAdapter<Address, AddressAdapter.AddressViewHolder>() {

    /** Whether the row after the last address shows that the next page loads. */
    var isFooterLoading = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** Shows the selection the addresses now carry. */
    fun notifySelectedAddress() = notifyDataSetChanged()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AddressViewHolder(ItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    inner class AddressViewHolder(binding: ItemProductBinding) : BaseViewHolder<ItemProductBinding>(binding) {
        override fun bind(position: Int, obj: Any?) {
            val address = obj as Address
            binding.name.text = listOfNotNull(if (address.isSelected) "✓" else null, address.firstName, address.lastName).joinToString(" ")
            binding.price.text = listOfNotNull(address.addressLine1, address.cityName, address.countryName).joinToString(", ")
            binding.loading.isVisible = isFooterLoading && position == items.lastIndex
            binding.root.setOnClickListener { onItemClick(it, address, position) }
        }
    }
}
