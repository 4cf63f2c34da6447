/*
 * Connects the shared product-details views to the view model's LiveData streams. The product
 * fills in the name and variants and starts a load of related products in a child fragment. Price,
 * stock, button state, custom fields and validation messages each have their own observer. User
 * actions go back to the view model (variant pick, custom field changes, add to cart), and
 * onRefresh initializes it with the "productId" argument.
 */
package com.elnevik.storefrontapp.fashion.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import base.BaseFragment
import base.BaseViewModel
import com.elnevik.storefrontapp.ui.details.ProductDetailsViews
import com.makane.superchickenjo.R
import fashion.details.FashionDetailsViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The fashion store's product page ("productId"), with the products related to it below. */
class FashionProductDetailsFragment : BaseFragment() {

    private val viewModel: FashionDetailsViewModel by viewModel()
    override val baseViewModel: BaseViewModel get() = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_product_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reuses the child already in the container, as after recreation when the child manager
        // restores it. Otherwise it adds one with commitNow, so the child is attached at once,
        // before any product arrives.
        val related = childFragmentManager.findFragmentById(R.id.relatedProducts) as? FashionRelatedProductsFragment
            ?: FashionRelatedProductsFragment().also {
                childFragmentManager.beginTransaction().replace(R.id.relatedProducts, it).commitNow()
            }
        super.onViewCreated(view, savedInstanceState)
        val views = ProductDetailsViews(view)
        // This page has no quantity controls: the row is hidden, and plus and minus get no
        // listeners.
        views.quantityRow.isVisible = false
        // A null product is skipped. Each non-null one redraws the variant choices and reloads
        // related products for its pk.
        viewModel.onProduct.observe(viewLifecycleOwner) { (product, _) ->
            product ?: return@observe
            views.showProduct(product, viewModel::selectVariant)
            related.loadRelatedProducts(product.pk)
        }
        // A prefilled variant and a user-chosen variant both end in the same check call, which
        // finds the button by the variant's pk tag.
        viewModel.onPreFilledVariant.observe(viewLifecycleOwner, views::checkVariant)
        viewModel.onUserSelectVariant.observe(viewLifecycleOwner, views::checkVariant)
        viewModel.onUpdateFinalPrice.observe(viewLifecycleOwner) { (editing, price, currency) -> views.showPrice(editing, price, currency) }
        viewModel.outOfStock.observe(viewLifecycleOwner, views::showOutOfStock)
        viewModel.onButtonDisabled.observe(viewLifecycleOwner, views::showButtonDisabled)
        viewModel.onPreFilledCustomFieldsFounded.observe(viewLifecycleOwner) {
            // The returned map holds what the fields add as first drawn. Each later change
            // replaces it and rechecks the button state.
            viewModel.customFieldsPriceMap = views.showCustomFields(viewModel.parentProduct?.customFields.orEmpty()) { prices ->
                viewModel.customFieldsPriceMap = prices
                viewModel.updateButtonState()
            }
        }
        viewModel.validateVariants.observe(viewLifecycleOwner) { views.showMessage(getString(R.string.choose_variant)) }
        viewModel.validateCustomField.observe(viewLifecycleOwner) { views.showMessage(getString(R.string.check_field, it?.name)) }
        viewModel.onAddedToCart.observe(viewLifecycleOwner) { views.showMessage(getString(R.string.added_to_cart)) }
        // Clears any earlier message first, so an old validation or added notice does not stay up
        // during the new attempt.
        views.addToCart.setOnClickListener { views.showMessage(null); viewModel.addToCart() }
    }

    override fun onRefresh() {
        // getInt gives 0 when the argument is absent; the second argument is always null here.
        viewModel.initialize(requireArguments().getInt("productId"), null)
    }
}
