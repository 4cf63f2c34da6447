/*
 * Holds the delivery-method section of a signed-in shopper's checkout: the method list, the chosen
 * method's container, the address row, and the loading, empty and error views. Each setter maps
 * one state onto one view's visibility or text and touches nothing else. showContent treats null
 * as shown, unlike the other flags. The isExpanded default of true is an initializer, so its
 * setter does not run and the list keeps the layout's own visibility until isExpanded is set.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.checkout.CheckoutSharedViewModel
import com.makane.superchickenjo.R

/** Binding of layout fragment_standard_logged_in_user_delivery_method. */
class FragmentStandardLoggedInUserDeliveryMethodBinding(root: View) : ViewDataBinding(root) {
    val layoutTitle: View = root.findViewById(R.id.layoutTitle)
    val titleTxt: TextView = root.findViewById(R.id.titleTxt)
    val recyclerOptions: RecyclerView = root.findViewById(R.id.recyclerOptions)
    val fragmentSelectedContainer: ViewGroup = root.findViewById(R.id.fragmentSelectedContainer)
    val addressSection: View = root.findViewById(R.id.addressSection)
    val address: TextView = root.findViewById(R.id.address)
    val chooseAddress: View = root.findViewById(R.id.chooseAddress)
    private val error: TextView = root.findViewById(R.id.error)
    private val progress: View = root.findViewById(R.id.progress)
    private val empty: View = root.findViewById(R.id.empty)

    /**
     * Stored only; no view reads it here.
     */
    var viewModel: CheckoutSharedViewModel? = null

    /** Whether what waits for the address (the address and its rate) shows; it does until an error hides it. */
    var showContent: Boolean? = null
        set(value) { field = value; address.isVisible = value != false }

    /**
     * Visibility and text are set separately: errorMessage fills the view and this flag shows it,
     * so both are needed for an error to appear.
     */
    var showError: Boolean? = null
        set(value) { field = value; error.isVisible = value == true }

    var errorMessage: String? = null
        set(value) { field = value; error.text = value }

    /**
     * Null hides the loader, just as false does.
     */
    var showLoading: Boolean? = null
        set(value) { field = value; progress.isVisible = value == true }

    var showEmpty: Boolean? = null
        set(value) { field = value; empty.isVisible = value == true }

    /** Whether the methods show; they do until the title is tapped. */
    var isExpanded: Boolean? = true
        set(value) { field = value; recyclerOptions.isVisible = value == true }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentStandardLoggedInUserDeliveryMethodBinding(
                inflateInternal(inflater, R.layout.fragment_standard_logged_in_user_delivery_method, parent, attachToParent)
            )
    }
}
