/*
 * Shows the store name and, while the view model reports a last order, a banner for it. Tapping
 * the banner asks the view model for the user profile. Navigation happens only from two observed
 * streams: one goes to the order history, the other to order tracking with the last-order response
 * as its argument.
 */
package com.elnevik.storefrontapp.fashion.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import app.fashion.home.FashionHomeViewModel
import base.BaseFragment
import base.BaseViewModel
import com.makane.superchickenjo.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The start screen: the store's name, and a banner for an order still on its way. */
class FashionHomeFragment : BaseFragment() {

    private val viewModel: FashionHomeViewModel by viewModel()
    override val baseViewModel: BaseViewModel get() = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_fashion_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val banner = view.findViewById<View>(R.id.lastOrderBanner)
        viewModel.storeInfo.observe(viewLifecycleOwner) { view.findViewById<TextView>(R.id.storeName).text = it.name }
        viewModel.onLastOrder.observe(viewLifecycleOwner) { banner.isVisible = it }
        banner.setOnClickListener { viewModel.getUserProfile() }
        viewModel.goToOrderHistory.observe(viewLifecycleOwner) { findNavController().navigate(R.id.fashionOrdersHistoryFragment) }
        viewModel.lastOrderResponse.observe(viewLifecycleOwner) {
            findNavController().navigate(R.id.orderTrackingFragment, bundleOf("lastOrderResponse" to it))
        }
    }

    override fun onRefresh() {
        viewModel.getStore()
        // The job is nullable, so a refresh with no job held simply asks for the last order again.
        viewModel.job?.cancel()
        viewModel.getLastOrder()
    }
}
