/*
 * Lists cart items and turns row clicks into quantity changes or removals on the view model. The
 * view model's cartItems stream fills the injected adapter, a clear event empties it, and
 * showEmptyCart toggles the empty-cart text. The click handler and the adapter's editing mode
 * share the allowDisableEditQuantity flag, which enableEditQuantity sets. Once it is set, clicks
 * outside the plus and minus buttons no longer remove the item.
 */
package com.elnevik.storefrontapp.fashion.basket.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import c8.FaCheckoutBasketViewModel
import c8.FashionCartAdapter
import com.makane.superchickenjo.R
import com.elnevik.storefrontapp.data.basket.models.CartItem
import base.BaseFragment
import base.BaseListAdapter
import base.BaseViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import q7.FragmentFashionCartBinding

/**
 * Fashion Cart Fragment
 */
internal class FashionCartFragment : BaseFragment() {

    companion object {
        const val TAG = "CartFragment"
        const val ARG_IS_WITH_TEXT = "ARG_IS_WITH_TEXT"
    }

    /**
     * Nothing in this fragment sets it back to false once enableEditQuantity has run.
     */
    private var allowDisableEditQuantity = false
    private val adapter: FashionCartAdapter by inject()
    private val viewModel: FaCheckoutBasketViewModel by viewModel()
    private lateinit var viewBinding: FragmentFashionCartBinding

    override val baseViewModel: BaseViewModel? get() = viewModel

    /**
     * Sets the flag read by the click listener below and switches the adapter into its editing
     * mode.
     */
    fun enableEditQuantity() {
        allowDisableEditQuantity = true
        adapter.enableEditing()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        viewBinding = FragmentFashionCartBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.lifecycleOwner = baseDelegate.lifecycleOwner
        viewBinding.cartRc.adapter = adapter

        viewModel.cartItems().observe(
            viewLifecycleOwner
        ) {
            // Each emission replaces the adapter's whole list.
            adapter.submitList(it)
        }
        viewModel.clearEvent().observe(
            viewLifecycleOwner
        ) {
            // Empties the rows without waiting for a new cartItems emission.
            adapter.submitList(emptyList())
        }

        viewModel.showEmptyCart().observe(viewLifecycleOwner) {
            viewBinding.includeEmptyCart.txtEmptyCart.run { isVisible = it }
        }

        adapter.setOnItemClickListener(object : BaseListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, obj: Any?, position: Int) {
                // A null item ends the click here. A non-null object that is not a CartItem would
                // throw ClassCastException.
                val cartItem = obj as CartItem? ?: return
                when (view.id) {
                    R.id.btnPlus -> {
                        // Plus sends a fixed delta of 1 with the item's key, while minus hands
                        // over the whole CartItem.
                        viewModel.changeQuantity(1, cartItem.key)
                    }
                    R.id.btnMinus -> viewModel.decreaseQuantity(cartItem)
                    else -> {
                        // Any other clicked view removes the item, but only while editing is not
                        // enabled. A null parent_pk returns without removing anything.
                        if (!allowDisableEditQuantity) { viewModel.removeCartItem(cartItem.product?.parent_pk ?: return, cartItem) }
                    }
                }
            }
        })
    }

    /**
     * Drives the layout's loading variable and reads viewBinding, so it must not run before
     * onCreateView.
     */
    override fun showLoading(show: Boolean) {
        viewBinding.loading = show
    }
}
