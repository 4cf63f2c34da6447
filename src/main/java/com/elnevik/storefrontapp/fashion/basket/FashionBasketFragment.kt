/*
 * Shows the basket screen, wires the checkout and continue-shopping buttons, and copies the view
 * model's loading flag, total price text and dialog events into the view. The basket loads once
 * each time the view is created. It loads again whenever the "refresh_cart_in_basket_fragment" key
 * is set on this destination's saved-state handle, which lets another screen ask for a reload.
 * viewBinding is inflated in onCreateView and must exist before onViewCreated reads it.
 */
package com.elnevik.storefrontapp.fashion.basket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import b8.FashionBasketViewModel
import base.BaseFragment
import base.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import q7.FragmentFashionBasketBinding

/**
 * Fragment used to display the basket
 */
internal class FashionBasketFragment : BaseFragment() {

    private lateinit var viewBinding: FragmentFashionBasketBinding
    private val viewModel: FashionBasketViewModel by viewModel()

    /**
     * Gives BaseFragment access to this fragment's view model through baseViewModel.
     */
    override val baseViewModel: BaseViewModel? get() = viewModel

    @Suppress("PrivateResource")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = FragmentFashionBasketBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding expressions in the layout, such as the loading variable, follow the lifecycle of
        // baseDelegate's owner.
        viewBinding.lifecycleOwner = baseDelegate.lifecycleOwner
        setupToolbar(viewBinding.toolbarLayout.toolbar)
        val navController = NavHostFragment.findNavController(this)
        // With no current back stack entry this is null, so savedStateHandle stays null and the
        // refresh observer below is never added.
        val navBackStackEntry = navController.currentBackStackEntry
        val savedStateHandle = navBackStackEntry?.savedStateHandle

        // Runs on every view creation, including when the fragment is shown again from the back
        // stack.
        viewModel.loadBasket()

        with(viewBinding) {
            checkoutBtn.setOnClickListener {
                viewModel.onCheckoutClick()
            }
        }

        viewModel.loading().observe(viewLifecycleOwner) { viewBinding.loading = it }
        viewModel.totalPrice().observe(viewLifecycleOwner) { viewBinding.totalPriceTxt.text = it }

        viewModel.showDialogEvent().observe(
            viewLifecycleOwner
        ) { showDialog() }
        viewModel.hideDialogEvent().observe(
            viewLifecycleOwner
        ) { hideDialog() }

        viewBinding.continueShopping.setOnClickListener {
            activity?.onBackPressed()
        }

        // LiveData hands its latest value to an observer as soon as the observer becomes active.
        // So if the key already holds a value, loadBasket runs here as well as above.
        savedStateHandle?.getLiveData<Any>("refresh_cart_in_basket_fragment")
            ?.observe(viewLifecycleOwner, {
                viewModel.loadBasket()
            })

        with(viewBinding) {
            continueShopping.setOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    companion object {

        const val DEFAULT_INT = 0
    }
}
