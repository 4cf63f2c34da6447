/*
 * Builds the navigation action from the order history screen to the order details screen. The
 * companion factory wraps an order item in an action object. That object packs the item into a
 * Bundle under the key "orderItem" and reports the navigation action id. Equality and hashing
 * depend only on the wrapped item, so two actions for equal orders compare equal.
 */
package fashion.orders

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.makane.superchickenjo.R
import com.elnevik.storefrontapp.data.ordershistory.models.OrderHistoryItem
import java.io.Serializable

/**
 * Not instantiable; only the companion factory is used.
 */
class FashionOrdersHistoryFragmentDirections private constructor() {

    companion object {
        fun actionFashionOrdersHistoryToFashionOrderDetails(orderItem: OrderHistoryItem): NavDirections =
            ActionFashionOrdersHistoryToFashionOrderDetails(orderItem)
    }

    class ActionFashionOrdersHistoryToFashionOrderDetails(
        private val orderItem: OrderHistoryItem
    ) :
        NavDirections {
        /**
         * Checks the item's class, Parcelable first, then Serializable. If it is neither, every
         * call throws instead of returning a Bundle.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(OrderHistoryItem::class.java)) {
                    result.putParcelable("orderItem", orderItem as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(OrderHistoryItem::class.java)) {
                    result.putSerializable("orderItem", orderItem as Serializable)
                } else {
                    throw UnsupportedOperationException(
                        OrderHistoryItem::class.java.getName() +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                return result
        }

        override fun getActionId(): Int =
                R.id.action_fashionOrdersHistoryFragment_to_fashionOrderDetailsFragment

        /**
         * Delegates to OrderHistoryItem.equals, and hashCode below uses the same field, which
         * keeps the two consistent.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ActionFashionOrdersHistoryToFashionOrderDetails) return false
            if (orderItem != other.orderItem) return false
            return true
        }

        override fun hashCode(): Int {
            return orderItem.hashCode()
        }

        override fun toString(): String {
            return "ActionFashionOrdersHistoryFragmentToFashionOrderDetailsFragment(orderItem=" + orderItem + ')'
        }
    }

}
