/*
 * Turns the reorder confirm dialog's answer into a reorder of the held item: confirm keeps the
 * basket's items, cancel has the basket emptied first. A null item makes both answers do nothing.
 */
package fashion.orders

import com.elnevik.storefrontapp.data.ordershistory.models.OrderHistoryItem
import com.elnevik.storefrontapp.fashion.profile.orders.history.FashionOrdersHistoryFragment
import dialogs.ConfirmDialog

class ReorderDialogListener(
    private val item: OrderHistoryItem?,
    private val fragment: FashionOrdersHistoryFragment
) : ConfirmDialog.ConfirmDialogListener {
    override fun onConfirm() {
        item?.let { fragment.viewModel.reorder(it, true) }
    }

    override fun onCancel() {
        item?.let { fragment.viewModel.reorder(it, false) }
    }
}
