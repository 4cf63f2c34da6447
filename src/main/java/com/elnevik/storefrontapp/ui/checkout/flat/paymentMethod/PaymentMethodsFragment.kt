/*
 * Lists the payment methods as radio rows and reports the user's choice through navigation saved
 * state. onViewCreated asks PaymentMethodsViewModel to load methods, then observes its options,
 * loading and selection streams. Each options emission rebuilds the rows, and each selection
 * writes the chosen method to the current back-stack entry. The host narrows the choices with
 * setPaymentOptions and flags errors with showPaymentMethodError.
 */
package com.elnevik.storefrontapp.ui.checkout.flat.paymentMethod

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.findNavController
import base.BaseFragment
import base.BaseViewModel
import com.makane.superchickenjo.R
import com.elnevik.storefrontapp.data.checkout.models.DeliveryRules
import com.elnevik.storefrontapp.data.checkout.models.PaymentMethodsInterface
import com.elnevik.storefrontapp.data.remote.ValidationException.EnumFormValidation
import databinding.FragmentPaymentMethodsBinding
import databinding.ViewPaymentItemOptionBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import payment.PaymentMethodsViewModel

class PaymentMethodsFragment : BaseFragment() {

    /**
     * Gives BaseFragment the Koin-injected PaymentMethodsViewModel.
     */
    override val baseViewModel: BaseViewModel get() = viewModel
    private val viewModel by viewModel<PaymentMethodsViewModel>()
    private lateinit var viewBinding: FragmentPaymentMethodsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_payment_methods,
            container,
            false
        )
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.viewModel = viewModelHolder.viewModelState

        viewModel.loadPaymentMethods()

        viewBinding.layoutTitle.setOnClickListener {
            toggleExpanded(it)
        }


        viewModel.paymentOptions.observe(viewLifecycleOwner, { options ->
            updatePaymentOptions(options)
        })

        viewModel.loadingState.observe(viewLifecycleOwner, { value ->
            setLoadingState(value)
        })

        viewModel.selectedPaymentMethod.observe(viewLifecycleOwner, {
            onPaymentMethodSelected(it)
        })
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        viewBinding.isLoading = isLoading
    }

    fun setPaymentOptions(options: ArrayList<DeliveryRules.PaymentOptionsEnum>) {
        // An empty list hides the whole section. The rows themselves are built by
        // updatePaymentOptions when paymentOptions emits, not here.
        viewBinding.root.visibility = if (options.isEmpty()) View.GONE else View.VISIBLE
        viewModel.updateOptions(options)
    }

    private fun updatePaymentOptions(options: List<PaymentMethodsInterface>?) {
        viewBinding.isEmpty = options.isNullOrEmpty()

        // The empty flag is also written under PAYMENT_METHOD_UNAVAILABLE in the current
        // back-stack entry's saved state, and a null list counts as empty.
        findNavController().currentBackStackEntry?.savedStateHandle?.set(
            PAYMENT_METHOD_UNAVAILABLE,
            options.isNullOrEmpty()
        )
        // Rows are rebuilt from scratch on each emission, so the old views and their listeners are
        // removed first.
        viewBinding.layoutOptions.removeAllViews()
        options?.forEach {
            val optionView =
                ViewPaymentItemOptionBinding.inflate(layoutInflater, viewBinding.layoutOptions, false)
            optionView.viewModel = viewModelHolder.viewModelState
            // The option is kept in the row's tag, so the listeners below act on that row's own
            // item.
            optionView.root.tag = it

            optionView.title = it.getTitle()
            optionView.hasDetails = it.getHasDetails()
            // isChecked is set before the listener is attached, so showing an already selected
            // option does not call selectOption again.
            optionView.radio.isChecked = it.isSelected()
            optionView.isSelected = it.isSelected()
            optionView.radio.setOnCheckedChangeListener { _, isChecked ->
                optionView.isSelected = isChecked
                // Only a radio that becomes checked selects an option. Unchecking only updates the
                // row's highlight.
                if (isChecked) {
                    viewModel.selectOption(optionView.root.tag as PaymentMethodsInterface)
                }
            }
            optionView.txtDetails.setOnClickListener {
                viewModel.showDetails(optionView.root.tag as PaymentMethodsInterface)
            }
            viewBinding.layoutOptions.addView(optionView.root)
        }
    }

    private fun setLoadingState(isLoading: Boolean?) {
        viewBinding.isExpanded = isLoading
    }

    private fun onPaymentMethodSelected(paymentMethodsInterface: PaymentMethodsInterface) {
        viewBinding.isNavigating = true

        // Puts the chosen method under PAYMENT_DATA in the current back-stack entry's saved state,
        // after isNavigating is raised.
        findNavController().currentBackStackEntry?.savedStateHandle?.set(
            PAYMENT_DATA,
            paymentMethodsInterface
        )
    }

    private fun toggleExpanded(view: View) {
        // A null flag counts as collapsed, so the first toggle expands.
        viewBinding.isExpanded = !(viewBinding.isExpanded ?: false)
    }

    fun showPaymentMethodError(
        map: HashMap<EnumFormValidation, String>?
    ) {
        // The flag is true when PAYMENT_METHOD is in the map, false when it is not, and null when
        // map is null.
        viewBinding.paymentMethodError =
            map?.containsKey(EnumFormValidation.PAYMENT_METHOD)
    }

    companion object {
        /**
         * These are the keys for the values this fragment writes into the navigation saved-state
         * handle.
         */
        const val PAYMENT_DATA = "PAYMENT_DATA"
        const val PAYMENT_METHOD_UNAVAILABLE = "PAYMENT_METHOD_UNAVAILABLE"
    }
}
