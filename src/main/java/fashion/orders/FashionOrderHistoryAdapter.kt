/*
 * Binds each order-history row to its inflated item layout. On bind, the row, Reorder and Track
 * buttons each get an OrderItemClickListener that carries the order, its position and a code (0, 1
 * or 2) telling which control was tapped. Track is shown only when the first shipment has a
 * tracking URL. The detail text comes from OrderItemFormatter.
 */
package fashion.orders

import android.view.LayoutInflater
import android.view.ViewGroup
import base.BaseListAdapter
import base.BaseViewHolder
import com.elnevik.storefrontapp.data.ordershistory.models.OrderHistoryItem
import common.OrderItemFormatter
import databinding.FashionOrderItemBinding

class FashionOrderHistoryAdapter :
    BaseListAdapter<OrderHistoryItem, BaseViewHolder<*>>() {

    /**
     * Every row uses the same view holder, so viewType is ignored; attachToParent is false because
     * the RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return OrderItemViewHolder(
            FashionOrderItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
        )
    }

    inner class OrderItemViewHolder(binding: FashionOrderItemBinding) :
        BaseViewHolder<FashionOrderItemBinding>(binding) {

        override fun bind(position: Int, obj: Any?) {
            // A null item skips all the assignments below, but pending bindings are still flushed.
            val orderItem = obj as OrderHistoryItem?
            binding.apply {
                // Gives the binding the host's lifecycle owner so that LiveData used in the layout
                // expressions is observed.
                lifecycleOwner = adapterHost.owner
                orderItem?.let {
                    mainContainer.setOnClickListener(OrderItemClickListener(this@FashionOrderHistoryAdapter, it, position, 0))
                    reorderBtn.setOnClickListener(OrderItemClickListener(this@FashionOrderHistoryAdapter, it, position, 1))
                    trackOrderBtn.setOnClickListener(OrderItemClickListener(this@FashionOrderHistoryAdapter, it, position, 2))
                    var trackingLink = false;
                    // Only the first shipment counts: null or empty shipments, or a blank URL on
                    // shipments[0], leave Track hidden even if a later shipment has a link.
                    if (it.shipments != null && it.shipments.isNotEmpty()) {
                        trackingLink =
                            !it.shipments[0].trackingUrl.isNullOrEmpty()
                    }
                    // Written for every order, so a recycled row drops the last order's Track.
                    showTrackOrder = trackingLink
                    itemDetails = OrderItemFormatter.OrderItemFormatterBuilder()
                        .format(it, root.context, true)
                }
                // Applies the new values at once rather than on the next frame, so a recycled row
                // does not briefly show the previous order.
                executePendingBindings()
            }
        }
    }

}
