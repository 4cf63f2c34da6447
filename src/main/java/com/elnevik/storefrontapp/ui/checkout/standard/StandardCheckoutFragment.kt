/*
 * Runs the whole checkout on one page by connecting three child fragments from the layout
 * (delivery methods, payment methods, note) to the shared checkout state from viewModelHolder.
 * Results from other screens arrive through this back-stack entry's saved state: a delivery method
 * sets the payment options, and a chosen address goes to the checkout state. A second view model
 * feeds the shipping-rate choices, and its current address and rate are written back to the same
 * saved state. Placing the order validates first; on completion the checkout state is finished and
 * the app returns to the home screen.
 */
package com.elnevik.storefrontapp.ui.checkout.standard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import base.BaseFragment
import base.BaseViewModel
import checkout.confirm.CheckoutConfirmationViewModel
import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.checkout.models.DeliveryMethodInterface
import com.elnevik.storefrontapp.fashion.checkout.delivery.showRates
import com.elnevik.storefrontapp.ui.checkout.flat.deliveryMethod.PlaceOrderNotesStandardFragment
import com.elnevik.storefrontapp.ui.checkout.flat.paymentMethod.PaymentMethodsFragment
import com.elnevik.storefrontapp.ui.checkout.standard.deliveryMethod.loggedInUser.StandardLoggedInUserDeliveryMethodFragment
import com.google.android.material.snackbar.Snackbar
import com.makane.superchickenjo.R
import delivery.FaCheckoutDeliveryViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The standard store's checkout on one page: delivery, payment, a note, and the order placed. */
class StandardCheckoutFragment : BaseFragment() {

    private val viewModel: CheckoutConfirmationViewModel by viewModel()
    override val baseViewModel: BaseViewModel get() = viewModel
    /**
     * This second view model holds only delivery state. Its rate choices are drawn with the same
     * showRates as the flat checkout's delivery step.
     */
    private val deliveryViewModel: FaCheckoutDeliveryViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_standard_checkout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val checkout = viewModelHolder.viewModelState
        // start is called on every view creation; finish is called only when an order completes.
        checkout.start()
        val delivery = childFragmentManager.findFragmentById(R.id.deliveryMethods) as StandardLoggedInUserDeliveryMethodFragment
        val payment = childFragmentManager.findFragmentById(R.id.paymentMethods) as PaymentMethodsFragment
        val note = childFragmentManager.findFragmentById(R.id.orderNote) as PlaceOrderNotesStandardFragment
        // This is null when there is no current entry, and then none of the saved-state results
        // below are observed or written.
        val entry = findNavController().currentBackStackEntry?.savedStateHandle
        // The chosen delivery method decides the payment options; a method with no rules gives an
        // empty list.
        entry?.getLiveData<DeliveryMethodInterface>(StandardLoggedInUserDeliveryMethodFragment.DELIVERY_METHOD_DATA)
            ?.observe(viewLifecycleOwner) { payment.setPaymentOptions(ArrayList(it.rules?.paymentOptions.orEmpty())) }
        // An address picked from the address list comes back here, and goes on to the delivery
        // methods with the rate the flat checkout's delivery step takes for it.
        entry?.getLiveData<Address>("selectedAddress")?.observe(viewLifecycleOwner) { checkout.selectAddress(it) }
        // One list of validation errors is handed to all three children, and each shows the errors
        // for its own part.
        checkout.validationErrors.observe(viewLifecycleOwner) {
            delivery.handleValidationErrors(it)
            payment.showPaymentMethodError(it)
            note.showNoteError(it)
        }
        // Each flow gets its own launch because collect does not return while its flow is active.
        // All three pause while the view is below started.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            launch {
                deliveryViewModel.uiState.collect {
                    // Each time the delivery state changes, the address and the rate are published
                    // as a pair on this entry's saved state under ADDRESS_DATA.
                    entry?.set("ADDRESS_DATA", it.selectedAddress to it.shippingRate)
                    view.findViewById<RadioGroup>(R.id.shippingRates).showRates(it, deliveryViewModel)
                }
            }
            launch { viewModel.toastMsgBehavior.collect { Snackbar.make(view, it, Snackbar.LENGTH_LONG).show() } }
            launch {
                viewModel.completeBehavior.collect {
                    checkout.finish()
                    // Anchored to the activity's nav host, because this fragment's view goes away
                    // with the pop below.
                    Snackbar.make(requireActivity().findViewById(R.id.navHost), R.string.order_placed, Snackbar.LENGTH_LONG).show()
                    // Pops back to the home screen and keeps it, since the pop is not inclusive.
                    // If home is not on the stack, nothing is popped.
                    findNavController().popBackStack(R.id.fashionHomeFragment, false)
                }
            }
        }
        // The order is priced with the choices as they are now, then placed.
        view.findViewById<View>(R.id.placeOrder).setOnClickListener {
            // Nothing is created or saved when validation fails.
            if (checkout.validateOrder(withDelivery = true)) {
                viewModel.createOrder()
                viewModel.save()
            }
        }
    }
}
