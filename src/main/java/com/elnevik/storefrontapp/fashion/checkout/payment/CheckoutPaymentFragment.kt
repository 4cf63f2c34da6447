package com.elnevik.storefrontapp.fashion.checkout.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseFragment
import com.makane.superchickenjo.R

/** The payment step: how to pay, and a note for the store. */
class CheckoutPaymentFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_checkout_payment, container, false)
}
