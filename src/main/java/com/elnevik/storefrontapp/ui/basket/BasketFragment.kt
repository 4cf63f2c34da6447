/*
 * Shows the basket screen: it binds the shared basket model, loads the basket through
 * BasketViewModel and writes loading and total price updates into the views. The view model's live
 * data is observed for the view's lifetime. The companion helpers write straight into the binding,
 * so they only work after onCreateView has run. A Boolean flag in the back stack entry's saved
 * state lets other screens trigger a reload, and the observer clears the flag after acting on it.
 */
package com.elnevik.storefrontapp.ui.basket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import base.BaseFragment
import base.BaseViewModel
import basket.BasketViewModel
import databinding.FragmentBasketBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class BasketFragment : BaseFragment() {

    private val viewModel by viewModel<BasketViewModel>()
    private lateinit var viewBinding: FragmentBasketBinding

    override val baseViewModel: BaseViewModel? get() {
        return viewModel
    }

    companion object {
        const val INITIAL_CODE = 0
        /**
         * Needs viewBinding to be set; calling this before onCreateView throws because the
         * property is lateinit.
         */
        fun updateLoading(fragment: BasketFragment, value: Boolean?) {
            fragment.viewBinding.setLoading(value)
        }
        fun updateTotalPrice(fragment: BasketFragment, value: String?) {
            fragment.viewBinding.totalPriceTxt.text = value
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        viewBinding = FragmentBasketBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.setModel(sharedViewModel.getBasketModel())
        val currentBackStackEntry = findNavController().currentBackStackEntry
        // Null when there is no current back stack entry, in which case the refresh listener below
        // is never registered.
        val savedStateHandle = currentBackStackEntry?.savedStateHandle

        viewModel.loadBasket()

        viewBinding.checkoutBtn.setOnClickListener {
            viewModel.navigateToCheckout()
        }

        viewModel.loadingLiveData.observe(viewLifecycleOwner) { value ->
            updateLoading(this, value)
        }
        viewModel.totalPriceLiveData.observe(viewLifecycleOwner) { value ->
            updateTotalPrice(this, value)
        }
        viewModel.basketItemsLiveData.observe(viewLifecycleOwner) {}
        viewModel.emptyLiveData.observe(viewLifecycleOwner) {}
        viewModel.errorLiveData.observe(viewLifecycleOwner) {}
        viewModel.navigationLiveData.observe(viewLifecycleOwner) {}

        viewBinding.continueShopping.setOnClickListener {
            findNavController().popBackStack()
        }

        // Other screens ask for a cart refresh through this back stack entry's saved state
        savedStateHandle?.getLiveData<Boolean>("refresh_cart_in_basket_fragment")?.observe(viewLifecycleOwner) {
            if (it != true) return@observe
            viewModel.loadBasket()
            // Clears the request once seen; the false this set emits to this same observer is skipped.
            savedStateHandle.set("refresh_cart_in_basket_fragment", false)
        }
    }

}
