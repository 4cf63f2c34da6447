/*
 * Shows one order: a mapper builds the bound UI model from a LastOrderResponse, and the order's
 * purchases fill the list adapter. Data comes first from a "lastOrderResponse" argument and then
 * from each value the view model's LiveData emits. Both paths run the same steps: clear, set
 * currency, add, so the newest response replaces the old rows.
 */
package com.elnevik.storefrontapp.ui.trackingorder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.elnevik.storefrontapp.data.trackingorder.LastOrderResponse
import base.BaseFragment
import base.BaseViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import q7.OrderTrackingFragmentBinding
import za.OrderTrackingAdapter
import za.OrderTrackingUiModel
import za.OrderTrackingViewModel

class OrderTrackingFragment : BaseFragment() {

    private val viewModel: OrderTrackingViewModel by viewModel()
    private val adapter: OrderTrackingAdapter by inject()
    /**
     * Set in onCreateView, so it must not be read before the view exists.
     */
    private lateinit var viewBinding: OrderTrackingFragmentBinding
    override val baseViewModel: BaseViewModel? get() = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = OrderTrackingFragmentBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.uiState = uiStateHolder.uiState

        with(viewBinding.orderTrackingOrderDetailsSection) {
            rc.adapter = adapter
        }

        // Show the order passed in the arguments, if any.
        arguments?.getParcelable<LastOrderResponse>("lastOrderResponse")?.let { response ->
            viewBinding.uiModel = OrderTrackingUiModel.OrderTrackingUiMapperBuilder().build(response, requireContext())
            // Clearing first makes a later response replace the rows instead of appending to them;
            // null purchases leave the list empty.
            adapter.clear()
            adapter.currency = response.currency
            response.purchases?.let { adapter.addItems(it) }
        }

        // The observer is tied to the view lifecycle, so updates stop when the view is destroyed.
        // A value the LiveData already holds is delivered on observe and overwrites what the
        // arguments showed.
        viewModel.lastOrderResponse.observe(viewLifecycleOwner, ::updateUi)
        viewBinding.toolbarLayout.btnBack.setOnClickListener { findNavController().navigateUp() }
        // The toolbar button navigates up, while this one pops the current destination off the
        // back stack.
        viewBinding.backToMainBtn.setOnClickListener { findNavController().popBackStack() }
    }

    private fun updateUi(lastOrderResponse: LastOrderResponse) {
        viewBinding.uiModel = OrderTrackingUiModel.OrderTrackingUiMapperBuilder().build(lastOrderResponse, requireContext())
        adapter.clear()
        adapter.currency = lastOrderResponse.currency
        lastOrderResponse.purchases?.let { adapter.addItems(it) }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
