/*
 * Shows the cart list. A Koin-injected CartAdapter is filled first from the shared view model's
 * cart items and then from CartViewModel's live data. Taps on rows become view model calls,
 * navigation or a dialog. The click listener chooses the action from the id of the tapped view, so
 * the row layout's ids must match the R.id cases here. Loading state arrives through
 * onLoadingChanged from the base class and is written into the binding.
 */
package com.elnevik.storefrontapp.ui.basket.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import base.BaseFragment
import base.BaseListAdapter
import base.BaseViewModel
import basket.CartFragmentDirections
import cart.CartAdapter
import cart.CartViewModel
import cart.ProductDetailsDialogFragment
import com.makane.superchickenjo.R
import com.elnevik.storefrontapp.data.basket.models.CartItem
import databinding.FragmentCartBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class CartFragment : BaseFragment() {
    override val baseViewModel: BaseViewModel? get() {
        return viewModel
    }

    private val viewModel by viewModel<CartViewModel>()
    private lateinit var viewBinding: FragmentCartBinding
    private val adapter: CartAdapter by inject()
    override fun onLoadingChanged(value: Boolean) {
        viewBinding.setLoading(value)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = FragmentCartBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.setModel(sharedViewModel.getBasketModel())
        viewBinding.cartRc.adapter = adapter
        // Shows the items the shared view model already holds until cartItemsLiveData delivers;
        // each later emission replaces the list.
        adapter.setItems(sharedViewModel.getCartItems())

        viewModel.cartItemsLiveData.observe(viewLifecycleOwner) { mutableList ->
            adapter.setItems(mutableList)
        }
        viewModel.eventLiveData.observe(viewLifecycleOwner) { event ->
        }
        adapter.setOnItemClickListener(object : BaseListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, data: Any?, position: Int) {
                // A null item ends the click, and data of any other type makes this cast throw.
                val selectedData = data as CartItem? ?: return

                when (view.id) {
                    R.id.btnMinus -> viewModel.removeItem(selectedData)
                    R.id.btnPlus -> {
                        viewModel.updateQuantity(1, selectedData.key)
                    }
                    R.id.rootContainer -> {
                        // Falls back to -1 when the product or its parent_pk is null.
                        val id = selectedData.product?.parent_pk ?: -1
                        val action = CartFragmentDirections.actionBasketToDetails(id, selectedData)
                        // Only navigate when the current destination offers the details action
                        if (findNavController().currentDestination?.getAction(R.id.action_basketFragment_to_detailsFragment) == null) return
                        // NavController.navigate throws when the current destination lacks the
                        // action, such as on a second tap after leaving this screen, so the check
                        // above returns instead.
                        findNavController().navigate(action)
                    }
                    R.id.detailsText -> {
                        showProductDetailsDialog(selectedData)
                    }
                }
            }

        })
    }

    private fun showProductDetailsDialog(item: CartItem) {
        val detailsDialogFragment = ProductDetailsDialogFragment(item)
        detailsDialogFragment.show(parentFragmentManager, "ProductDetailsDialogFragment");
    }

    companion object {
        const val TAG = "CartFragment"
        const val ARG_IS_WITH_TEXT = "ARG_IS_WITH_TEXT"
    }
}
