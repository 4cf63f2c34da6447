package fashion.orders

import androidx.lifecycle.Observer
import com.elnevik.storefrontapp.data.ordershistory.models.OrderHistoryItem
import com.elnevik.storefrontapp.fashion.profile.orders.history.FashionOrdersHistoryFragment
import com.google.android.material.snackbar.Snackbar

/** The orders screen's observers: [index] 0 takes a page of orders into the list, 1 shows a message. */
class FashionOrdersObserver<T>(
    private val fragment: FashionOrdersHistoryFragment,
    private val index: Int
) : Observer<T> {
    override fun onChanged(value: T) {
        when (index) {
            // A page adds the orders the list does not have yet and shows again those it has.
            0 -> (value as List<*>).forEach { fragment.orderListAdapter.updateItem(it as OrderHistoryItem) }
            1 -> Snackbar.make(fragment.requireView(), value.toString(), Snackbar.LENGTH_LONG).show()
        }
    }
}
