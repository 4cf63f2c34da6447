/*
 * Holds one payment method's row. The radio button carries its title, a details view shows when it
 * has details, and selection is shown on the row.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import app.checkout.CheckoutSharedViewModel
import com.makane.superchickenjo.R

/** Binding of layout view_payment_item_option: one payment method. */
class ViewPaymentItemOptionBinding(root: View) : ViewDataBinding(root) {
    val radio: RadioButton = root.findViewById(R.id.radio)
    val txtDetails: View = root.findViewById(R.id.txtDetails)

    /**
     * Stored only; no view reads it here.
     */
    var viewModel: CheckoutSharedViewModel? = null

    var title: String? = null
        set(value) { field = value; radio.text = value }

    var hasDetails: Boolean? = null
        set(value) { field = value; txtDetails.isVisible = value == true }

    /**
     * Selection sets the row's activated state, not the radio's checked state, so the two can
     * differ.
     */
    var isSelected: Boolean? = null
        set(value) { field = value; root.isActivated = value == true }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ViewPaymentItemOptionBinding(inflateInternal(inflater, R.layout.view_payment_item_option, parent, attachToParent))
    }
}
