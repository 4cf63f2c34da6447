/*
 * Shows a list of products related to a parent product and hides the whole section when that list
 * is empty. Loading is started from outside through loadRelatedProducts. The view model's results
 * then reach the adapter through the observer set up in onViewCreated. Tapping a product navigates
 * to its details page using the product's parent_pk.
 */
package com.elnevik.storefrontapp.fashion.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.elnevik.storefrontapp.data.product.models.Product
import base.BaseFragment
import fashion.details.FashionRelatedProductsViewModel
import fashion.details.ProductDetailsNavDirections
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import q7.FragmentFashionRelatedProductsBinding
import shopbycategory.RelatedProductsAdapter

class FashionRelatedProductsFragment : BaseFragment() {

    private lateinit var binding: FragmentFashionRelatedProductsBinding
    private val viewModel by viewModel<FashionRelatedProductsViewModel>()
    private val adapter: RelatedProductsAdapter by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentFashionRelatedProductsBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.setConfig(getAppSettings().getConfig())
        binding.productsRecyclerView.adapter = adapter
        viewModel.getRelatedProducts().observe(viewLifecycleOwner, Observer {
            // An empty result sets the root to GONE, so the section takes up no space, and any
            // non-empty result makes it VISIBLE again.
            binding.root.visibility =
                if (it.isNotEmpty()) View.VISIBLE else View.GONE
            adapter.apply {
                // The adapter is cleared before the new list is set, so each emission shows only
                // the latest results.
                clear()
                setItems(it)
            }
        })
        adapter.setOnItemClickListener { _, item, _ ->
            (item as Product).parent_pk?.let {
                findNavController().navigate(
                    ProductDetailsNavDirections.actionToProductDetailsPage(
                        it.toInt()
                    )
                )
            }

        }
    }

    /**
     * Results appear only through the observer, which exists once onViewCreated has run.
     */
    fun loadRelatedProducts(parentId: Int?) {
        // A null parentId is passed on as -1, so loadRelatedProducts(null) calls
        // fetchRelatedProducts(-1).
        viewModel.fetchRelatedProducts(parentId ?: -1)
    }
}
