/*
 * Draws the delivery step from a single state stream. Each state the view model emits rebuilds the
 * method choices and the rate choices, shows or hides the address section and the error, and fills
 * in the address line. Taps go back to the view model: a method, a rate, or the address picker
 * screen. The view model then emits a new state that redraws everything, so the checked button
 * always comes from the state. RadioGroup.show is the shared builder, and showRates is public so
 * the standard checkout screen can reuse it.
 */
package com.elnevik.storefrontapp.fashion.checkout.delivery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.extension.asPrice
import base.BaseFragment
import base.BaseViewModel
import checkoutstate.CheckoutDeliveryState
import com.elnevik.storefrontapp.data.checkout.models.StoreDelivery
import com.makane.superchickenjo.R
import delivery.FaCheckoutDeliveryViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The delivery step: how the order comes, and for delivery to the door, where and at what rate. */
class CheckoutDeliveryFragment : BaseFragment() {

    private val viewModel: FaCheckoutDeliveryViewModel by viewModel()
    override val baseViewModel: BaseViewModel get() = viewModel

    fun onNextClick() = viewModel.onNextClick()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_checkout_delivery, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val methods = view.findViewById<RadioGroup>(R.id.deliveryMethods)
        val rates = view.findViewById<RadioGroup>(R.id.shippingRates)
        val addressSection = view.findViewById<View>(R.id.addressSection)
        view.findViewById<View>(R.id.chooseAddress).setOnClickListener {
            findNavController().navigate(R.id.fashionMyAddressesFragment, bundleOf("selectMode" to true))
        }
        // Collection is tied to the view's lifecycle, not the fragment's, and it pauses while the
        // view is below started, so no state is drawn into a stopped view.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Each state rebuilds the method buttons. A pick looks up the method with the matching
            // key in that same state's list and hands it to selectDeliveryMethod.
            viewModel.uiState.collect { state ->
                methods.show(state.availableMethods.map { it.key to it.name }, state.selectedMethod?.key) { key ->
                    viewModel.selectDeliveryMethod(state.availableMethods.first { it.key == key })
                }
                // The address picker is shown only while the selected method is a StoreDelivery; a
                // null selection hides it too.
                addressSection.isVisible = state.selectedMethod is StoreDelivery
                // The line shows the city and country joined by a comma, or the no_address text
                // when no address is selected.
                view.findViewById<TextView>(R.id.address).text =
                    state.selectedAddress?.let { "${it.cityFullName}, ${it.countryFullName}" } ?: getString(R.string.no_address)
                rates.showRates(state, viewModel)
                // The error view is hidden when the message is null or empty.
                view.findViewById<TextView>(R.id.error).apply {
                    text = state.errorMessage
                    isVisible = !state.errorMessage.isNullOrEmpty()
                }
            }
        }
    }
}

/** One choice per (key, title), [checked] checked; picking another calls [onPick]. */
private fun RadioGroup.show(choices: List<Pair<String?, String?>>, checked: String?, onPick: (String?) -> Unit) {
    // The group is rebuilt from scratch on each call, so the buttons always match the latest
    // choices, and the old listeners go away with the old buttons.
    removeAllViews()
    choices.forEach { (key, title) ->
        addView(RadioButton(context).apply {
            // Each button gets its own id, which the group uses to keep only one button checked.
            id = View.generateViewId()
            text = title
            // Only the button whose key equals [checked] starts checked; a null key also matches a
            // null [checked].
            isChecked = key == checked
            // This is a click listener, not a check-change listener, so setting isChecked above
            // never calls [onPick].
            setOnClickListener { onPick(key) }
        })
    }
}

/** The rates of [state]'s address, its chosen one checked; a tap picks another through [viewModel]. */
fun RadioGroup.showRates(state: CheckoutDeliveryState, viewModel: FaCheckoutDeliveryViewModel) =
    show(state.deliveryMethods.map { it.id to "${it.name} ${it.price.asPrice(it.currency)}" }, state.shippingRate?.id) { id ->
        viewModel.selectShippingRate(state.deliveryMethods.first { it.id == id })
    }
