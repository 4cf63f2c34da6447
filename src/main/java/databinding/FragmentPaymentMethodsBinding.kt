/*
 * Holds the checkout's payment-method section and maps each state flag onto one view's visibility.
 * Each setter shows its view only for true, so null and false both hide it. The flags are
 * independent: setting one never changes another view.
 */
package databinding

import android.view.View
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import app.checkout.CheckoutSharedViewModel
import com.makane.superchickenjo.R

/** Binding of layout fragment_payment_methods. */
class FragmentPaymentMethodsBinding(root: View) : ViewDataBinding(root) {
    val layoutTitle: View = root.findViewById(R.id.layoutTitle)
    val layoutOptions: LinearLayout = root.findViewById(R.id.layoutOptions)
    private val progress: View = root.findViewById(R.id.progress)
    private val empty: View = root.findViewById(R.id.empty)
    private val error: View = root.findViewById(R.id.error)
    private val navigating: View = root.findViewById(R.id.navigating)

    /**
     * Stored only; no view reads it here.
     */
    var viewModel: CheckoutSharedViewModel? = null

    var isLoading: Boolean? = null
        set(value) { field = value; progress.isVisible = value == true }

    var isEmpty: Boolean? = null
        set(value) { field = value; empty.isVisible = value == true }

    /** Whether the options show. */
    var isExpanded: Boolean? = null
        set(value) { field = value; layoutOptions.isVisible = value == true }

    /** Set once a method is chosen: the section says so. */
    var isNavigating: Boolean? = null
        set(value) { field = value; navigating.isVisible = value == true }

    var paymentMethodError: Boolean? = null
        set(value) { field = value; error.isVisible = value == true }
}
