/*
 * Lists the checkout basket's cart items and opens a details bottom sheet when any item or the
 * view-all button is tapped. onCreateView creates the binding, and onViewCreated then uses it to
 * set the config, attach the injected adapter and observe the view model's cart items. The sheet
 * is shown with the child fragment manager, and only when canShowDialog accepts the same tag that
 * the sheet is shown under.
 */
package com.elnevik.storefrontapp.fashion.checkout.confirm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import c8.FaCheckoutBasketViewModel
import checkout.confirm.CheckoutBasketAdapter
import checkout.confirm.CheckoutBasketDetailsBottomSheet
import base.BaseFragment
import base.BaseViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import q7.FragmentFashionCheckoutBasketBinding

class FaCheckoutBasketFragment : BaseFragment() {
    lateinit var viewBinding: FragmentFashionCheckoutBasketBinding
    /**
     * A getter rather than a stored value, so BaseFragment reads the lazily created view model
     * each time it asks.
     */
    override val baseViewModel: BaseViewModel? get() = viewModel

    private val viewModel: FaCheckoutBasketViewModel by viewModel()
    val adapter: CheckoutBasketAdapter by inject()

    fun showBasketDetailsSheet() {
        // The tag checked here must match the tag passed to show below.
        if (canShowDialog("FashionCheckoutBasketDetailsBottomSheetFragment")) {
            CheckoutBasketDetailsBottomSheet().show(
                childFragmentManager, "FashionCheckoutBasketDetailsBottomSheetFragment"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        viewBinding = FragmentFashionCheckoutBasketBinding.inflate(inflater,container,false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.setConfig(getAppSettings().getConfig())
        viewBinding.itemsRv.adapter = adapter
        // Observing with viewLifecycleOwner ends updates once the view is destroyed, so the
        // adapter is not fed after the binding is gone.
        viewModel.cartItems().observe(
            viewLifecycleOwner,
            Observer { adapter.setItems(it) })
        // The click arguments are ignored, so tapping any row opens the full basket sheet.
        adapter.setOnItemClickListener { _, _, _ -> showBasketDetailsSheet() }
        viewBinding.viewAllBtn.setOnClickListener { showBasketDetailsSheet() }
    }

    companion object {
        const val TAG = "FashionCheckoutBasketFragment"
    }
}
