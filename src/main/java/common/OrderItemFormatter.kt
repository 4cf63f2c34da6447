package common

import android.content.Context
import app.extension.asPrice
import com.elnevik.storefrontapp.data.ordershistory.models.OrderHistoryItem
import com.makane.superchickenjo.R

/** An order as text. */
class OrderItemFormatter {
    class OrderItemFormatterBuilder {
        /** Its number, date and state, then with [withLines] a line per item, then its total. */
        fun format(item: OrderHistoryItem, context: Context, withLines: Boolean): String = listOfNotNull(
            context.getString(R.string.order_number, item.id),
            listOfNotNull(item.createdAt, item.state?.replace('_', ' ')).joinToString(" · "),
            if (withLines) item.items.orEmpty().joinToString("\n") { "${it.quantity} × ${it.name}" } else null,
            item.total.asPrice(item.currency)
        ).joinToString("\n")
    }
}
