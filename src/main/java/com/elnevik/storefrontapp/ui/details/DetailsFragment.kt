/*
 * Product details for the basket flow, either for a new product or for an existing cart item being
 * edited. It connects ProductDetailsViews to the view model's streams the same way the fashion
 * product page does, and adds quantity controls. A successful add is reported to the previous
 * screen through its saved state. onRefresh opens the product or cart item named in the arguments.
 */
package com.elnevik.storefrontapp.ui.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import app.details.DetailsViewModel
import base.BaseFragment
import base.BaseViewModel
import com.elnevik.storefrontapp.data.basket.models.CartItem
import com.makane.superchickenjo.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The basket's product details: a product by "id", or the cart item "cartItem" being edited. */
class DetailsFragment : BaseFragment() {

    private val viewModel: DetailsViewModel by viewModel()
    override val baseViewModel: BaseViewModel get() = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_product_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val views = ProductDetailsViews(view)
        viewModel.onProduct.observe(viewLifecycleOwner) { (product, _) -> views.showProduct(product, viewModel::selectVariant) }
        viewModel.onPreFilledVariant.observe(viewLifecycleOwner, views::checkVariant)
        viewModel.onUserSelectVariant.observe(viewLifecycleOwner, views::checkVariant)
        viewModel.onUpdateFinalPrice.observe(viewLifecycleOwner) { (editing, price, currency) -> views.showPrice(editing, price, currency) }
        // The quantity text only follows the view model; plus and minus never change it directly.
        viewModel.onUpdateQuantity.observe(viewLifecycleOwner) { views.quantity.text = it.toString() }
        viewModel.outOfStock.observe(viewLifecycleOwner, views::showOutOfStock)
        viewModel.onButtonDisabled.observe(viewLifecycleOwner, views::showButtonDisabled)
        viewModel.onPreFilledCustomFieldsFounded.observe(viewLifecycleOwner) {
            // The map returned when the fields are first drawn seeds the price map. Each later
            // change replaces it and rechecks whether the button is disabled.
            viewModel.setCustomFieldsPriceMap(views.showCustomFields(viewModel.getParentProduct()?.customFields.orEmpty()) { prices ->
                viewModel.setCustomFieldsPriceMap(prices)
                viewModel.updateButtonDisabled()
            })
        }
        viewModel.validateVariants.observe(viewLifecycleOwner) { views.showMessage(getString(R.string.choose_variant)) }
        viewModel.validateCustomField.observe(viewLifecycleOwner) { views.showMessage(getString(R.string.check_field, it.name)) }
        // Whether a cart item was opened decides the outcome: editing one returns to the basket,
        // while a new product stays on this screen.
        viewModel.onAddedToCart.observe(viewLifecycleOwner) { onAddedToCart(viewModel.getCartItem() != null) }
        views.plus.setOnClickListener { viewModel.increaseQuantity() }
        views.minus.setOnClickListener { viewModel.decreaseQuantity() }
        views.addToCart.setOnClickListener { views.showMessage(null); viewModel.addToCart() }
    }

    override fun onRefresh() {
        val arguments = requireArguments()
        // An id of 0 or below, which is also what a missing id gives, is passed as null, and
        // cartItem may be null too. For example, id 12 with no cartItem passes (12, null), and no
        // id passes (null, cartItem).
        viewModel.openCartItem(arguments.getInt("id").takeIf { it > 0 }, arguments.getParcelable<CartItem>("cartItem"))
    }

    /** An edited cart item goes back to the basket, which reloads; a new one stays here. */
    private fun onAddedToCart(edited: Boolean) {
        // The flag is set in both cases, before any pop, so the previous entry finds it whenever
        // it is shown again.
        findNavController().previousBackStackEntry?.savedStateHandle?.set("refresh_cart_in_basket_fragment", true)
        // Editing pops back. Otherwise a fresh ProductDetailsViews over the same root finds the
        // same message view; only showMessage is used, so its own enable flags play no part.
        if (edited) findNavController().popBackStack()
        else ProductDetailsViews(requireView()).showMessage(getString(R.string.added_to_cart))
    }
}
