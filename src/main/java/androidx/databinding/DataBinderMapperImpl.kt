/*
 * Maps a layout resource id to the binding class that wraps a view of that layout, and covers
 * exactly four layouts. Any other id throws IllegalArgumentException instead of returning null.
 */
package androidx.databinding

import android.view.View
import com.makane.superchickenjo.R
import databinding.FashionMyAddressesBinding
import databinding.FragmentPaymentMethodsBinding
import databinding.FragmentPlaceOrderNoteBinding
import databinding.FragmentPlaceOrderNoteStandardBinding

/** The binding class of each layout that DataBindingUtil inflates. */
class DataBinderMapperImpl {
    /**
     * Nothing is inflated here: the binding is built around the given view, so that view should
     * already be inflated from layoutId.
     */
    fun getDataBinder(view: View, layoutId: Int): ViewDataBinding = when (layoutId) {
        R.layout.fragment_fashion_my_addresses -> FashionMyAddressesBinding(view)
        R.layout.fragment_payment_methods -> FragmentPaymentMethodsBinding(view)
        R.layout.fragment_place_order_note -> FragmentPlaceOrderNoteBinding(view)
        R.layout.fragment_place_order_note_standard -> FragmentPlaceOrderNoteStandardBinding(view)
        else -> throw IllegalArgumentException("No binding for layout $layoutId")
    }
}
