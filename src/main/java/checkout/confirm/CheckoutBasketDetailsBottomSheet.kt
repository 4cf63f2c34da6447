/*
 * Builds its view in code from the cart value BasketModel holds when the sheet opens: one text per
 * item, then the total. The value is read once, so later cart changes do not redraw the sheet.
 */
package checkout.confirm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.extension.asPrice
import app.extension.choices
import basket.BasketModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject

/** Every item of the cart with its choices, and the total. */
class CheckoutBasketDetailsBottomSheet : BottomSheetDialogFragment() {
    private val basketModel: BasketModel by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val cart = basketModel.cart.value
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            cart?.items.orEmpty().forEach { item ->
                addView(TextView(context).apply {
                    // Empty parts are dropped, so an item whose choices are empty shows only the
                    // name line and the price line.
                    text = listOf("${item.quantity} × ${item.product?.name}", item.choices(), item.lineTotal.asPrice(cart?.currency))
                        .filter { it.isNotEmpty() }.joinToString("\n")
                    setPadding(0, 0, 0, 24)
                })
            }
            // With no cart loaded, no item rows appear and the sheet holds only this total line,
            // formatted from a null value.
            addView(TextView(context).apply { text = cart?.total.asPrice(cart?.currency) })
        }
    }
}
