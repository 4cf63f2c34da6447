/*
 * Hosts checkout as a frame around three step fragments. CheckoutViewModel's uiState decides which
 * step is shown, how each step's status is marked, and whether the next button is enabled.
 * CheckoutSharedViewModel, scoped to the activity, holds the checkout itself. The next button asks
 * the shown step to move on, back either steps back or leaves checkout, and an address picked on
 * the address list comes back through the saved state handle and is kept there, so a re-created
 * view receives it again.
 */
package com.elnevik.storefrontapp.fashion.checkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.checkout.CheckoutSharedViewModel
import app.checkout.CheckoutViewModel
import app.checkout.StepStatus
import base.BaseFragment
import base.BaseViewModel
import checkout.CheckoutStep
import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.fashion.checkout.confirm.CheckoutConfirmFragment
import com.elnevik.storefrontapp.fashion.checkout.delivery.CheckoutDeliveryFragment
import com.elnevik.storefrontapp.fashion.checkout.payment.CheckoutPaymentFragment
import com.makane.superchickenjo.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Checkout in three steps, delivery, payment and confirmation, each shown below their statuses. */
class CheckoutFragment : BaseFragment() {

    /**
     * viewModel lives and dies with this fragment, while checkout is the activity-scoped instance
     * that any screen of the activity asking for it also receives.
     */
    private val viewModel: CheckoutViewModel by viewModel()
    private val checkout: CheckoutSharedViewModel by sharedViewModel()
    override val baseViewModel: BaseViewModel get() = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_checkout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkout.start()
        val next = view.findViewById<View>(R.id.nextBtn)
        // launchWhenStarted pauses the collection while the fragment is stopped and resumes it on
        // return, so views are touched only while the fragment is started.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.uiState.collect { state ->
                listOf(
                    Triple(R.id.stepDelivery, R.string.delivery, state.deliveryStatus),
                    Triple(R.id.stepPayment, R.string.payment, state.paymentStatus),
                    Triple(R.id.stepConfirm, R.string.confirm, state.confirmStatus)
                ).forEach { (id, title, status) ->
                    val mark = when (status) { StepStatus.DONE -> "✓"; StepStatus.SELECTED -> "●"; StepStatus.DEFAULT -> "○" }
                    view.findViewById<TextView>(id).text = "$mark ${getString(title)}"
                }
                next.isEnabled = !state.isNextBtnDisabled
                // The confirm step places the order with its own button, so next is hidden there.
                next.isVisible = state.step != CheckoutStep.CONFIRM
                state.step?.let(::showStep)
            }
        }
        next.setOnClickListener {
            // The shown child decides what next does: the delivery fragment checks its own form
            // through onNextClick, and on payment the shared model moves on. On confirm the button
            // is hidden, and a click would do nothing.
            when (val step = childFragmentManager.findFragmentById(R.id.stepContainer)) {
                is CheckoutDeliveryFragment -> step.onNextClick()
                is CheckoutPaymentFragment -> checkout.continueToConfirm()
            }
        }
        view.findViewById<View>(R.id.backBtn).setOnClickListener {
            // On the first step, back leaves checkout altogether; on later steps the view model
            // moves back one step.
            if (viewModel.uiState.value.step == CheckoutStep.DELIVERY) findNavController().navigateUp() else viewModel.goBack()
        }
        // An address picked from the address list comes back here.
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<Address>("selectedAddress")
            ?.observe(viewLifecycleOwner) { checkout.selectAddress(it) }
    }

    /**
     * Every state emission calls this. The shown fragment is reused when it already has the right
     * type, and only a step change replaces it, so the step's fragment and its input survive
     * unrelated state changes.
     */
    private fun showStep(step: CheckoutStep) {
        val shown = childFragmentManager.findFragmentById(R.id.stepContainer)
        val content: Fragment = when (step) {
            CheckoutStep.DELIVERY -> shown as? CheckoutDeliveryFragment ?: CheckoutDeliveryFragment()
            CheckoutStep.PAYMENT -> shown as? CheckoutPaymentFragment ?: CheckoutPaymentFragment()
            CheckoutStep.CONFIRM -> shown as? CheckoutConfirmFragment ?: CheckoutConfirmFragment()
        }
        if (content !== shown) childFragmentManager.beginTransaction().replace(R.id.stepContainer, content).commit()
    }
}
