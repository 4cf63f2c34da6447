package com.elnevik.storefrontapp.fashion.checkout.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseFragment
import com.elnevik.storefrontapp.ui.checkout.flat.deliveryMethod.PlaceOrderNotesFragment
import com.elnevik.storefrontapp.ui.checkout.flat.paymentMethod.PaymentMethodsFragment
import com.makane.superchickenjo.R

/** The payment step: how to pay, among what the delivery method allows, and a note for the store. */
class CheckoutPaymentFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_checkout_payment, container, false)

    private val payment get() = childFragmentManager.findFragmentById(R.id.paymentMethods) as PaymentMethodsFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val note = childFragmentManager.findFragmentById(R.id.orderNote) as PlaceOrderNotesFragment
        viewModelHolder.viewModelState.validationErrors.observe(viewLifecycleOwner) {
            payment.showPaymentMethodError(it)
            note.showNoteError(it)
        }
    }

    /** The payment methods shown are those the delivery method allows (the views exist by now). */
    override fun onStart() {
        super.onStart()
        payment.setPaymentOptions(viewModelHolder.viewModelState.paymentOptions())
    }
}
