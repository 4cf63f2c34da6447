package fashion.orders

import android.view.View
import base.BaseListAdapter
import com.elnevik.storefrontapp.data.ordershistory.models.OrderHistoryItem

/** Reports a tap on a view of an order's row ([control] 0 the row, 1 reorder, 2 track) to the adapter's listener. */
class OrderItemClickListener(
    private val adapter: BaseListAdapter<*, *>,
    private val item: OrderHistoryItem,
    private val position: Int,
    val control: Int
) : View.OnClickListener {
    override fun onClick(view: View) = adapter.onItemClick(view, item, position)
}
