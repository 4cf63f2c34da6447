/*
 * Runs the shop-by-category screen: it fetches collections, keeps only those of type
 * "collection-page", puts a locally built entry in front, publishes the list and then loads
 * products for that first entry's slug. Loaded products pass through updateProductPrice before
 * they are published, and checkCurrency runs them through it again when the first product's
 * currency is no longer current. Which collection is chosen lives in each Collections object's
 * selected flag: selectCollection moves that flag and re-posts the list, and
 * navigateToSelectedCollection emits the chosen entry.
 */
package shopbycategory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.AppContextWrapper
import base.BaseViewModel
import com.makane.superchickenjo.R
import com.elnevik.storefrontapp.data.product.ProductDataSource
import com.elnevik.storefrontapp.data.product.models.Collections
import com.elnevik.storefrontapp.data.product.models.Product
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.StoreDataSource
import java.net.SocketTimeoutException
import kotlinx.coroutines.launch
import events.MutableLiveEvent
import utils.PhoneNumberFormatter

class ShopByCategoryViewModel(
    appContextWrapper: AppContextWrapper,
    private val productDataSource: ProductDataSource,
    storeDataSource: StoreDataSource
) :
    BaseViewModel(appContextWrapper, storeDataSource) {

    /**
     * Holds only the products of the slug loaded last; each successful load replaces the whole
     * list.
     */
    private val _listProducts = MutableLiveData<List<Product>>()

    val listProducts: LiveData<List<Product>>
        get() = _listProducts

    private val _noProducts = MutableLiveData<Boolean>()

    val noProducts: LiveData<Boolean>
        get() = _noProducts

    private val _navigateToProductsList = MutableLiveEvent<Collections>()
    val navigateToProductsList: LiveData<Collections>
        get() = _navigateToProductsList

    private val _onShowShimmer = MutableLiveEvent<Boolean>()

    val onShowShimmer: LiveData<Boolean>
        get() = _onShowShimmer

    private val _collectionsList = MutableLiveData<List<Collections>>()

    val collectionsList: LiveData<List<Collections>>
        get() = _collectionsList

    companion object {
        private const val COLLECTION_PAGE = "collection-page"
    }

    /**
     * Treats the first product's price.newCurrency as standing for the whole list; a missing price
     * or currency is passed on as "". With no products loaded, nothing happens.
     */
    fun checkCurrency() {
        val products = _listProducts.value ?: arrayListOf()
        if (products.isNotEmpty()) {
            viewModelScope.launch {
                (products[0].price?.newCurrency ?: "").run {
                    if (!isCurrencyUpToDate(this)) {
                        // currency changed: refresh the prices of the loaded products
                        viewModelScope.launch {
                            // Reads the list again inside this coroutine instead of reusing the
                            // earlier snapshot.
                            val productsList =
                                _listProducts.value ?: arrayListOf()
                            productsList.forEach { product -> updateProductPrice(product) }
                            // Assigning the same list back makes LiveData notify observers, so the
                            // refreshed prices reach the UI.
                            _listProducts.value = productsList
                        }
                    }
                }
            }
        }
    }

    fun loadCollections() {
        // When offline, the error is shown and no request starts, so any collections already
        // loaded stay in place.
        if (!PhoneNumberFormatter.isNetworkAvailable(appContext()))
            showError(SocketTimeoutException(), false)
        else {
            //No need to reload the collections if it is loaded before
            if(_collectionsList.value.isNullOrEmpty().not())
                // A list that is already loaded is never fetched again, even though it always
                // holds at least the prepended entry.
                return

            viewModelScope.launch {
                showLoading()
                val response = productDataSource.getListExtendedCollections(false)
                when (response) {
                    is RepoSuccessResponse -> {
                        hideLoading()
                        // filter collections by only type = collection page
                        val allCollectionsPage = mutableListOf<Collections>()
                        response.body.data.forEach {
                            if (it.type == COLLECTION_PAGE) allCollectionsPage.add(it)
                        }
                        val mutableAllPages = allCollectionsPage.toMutableList()
                        // The locally built entry goes in at index 0, ahead of every server
                        // collection.
                        mutableAllPages.add(
                            0,
                            Collections(
                                arrayListOf(),
                                false,
                                "",
                                appContext().getString(R.string.all),
                                null,
                                null,
                                null,
                                null,
                                true
                            )
                        )
                        _collectionsList.value = mutableAllPages
                        // Index 0 is always the prepended entry, so the first product load uses
                        // its slug.
                        _collectionsList.value?.firstOrNull()?.slug?.let { loadProductsBySlug(it) }
                    }
                    is RepoErrorResponse -> showError(
                        response.error,
                        isDisplayContentAvailable = false
                    )
                }
            }
        }
    }

    fun loadProductsBySlug(slug: String) {
        viewModelScope.launch {
            _onShowShimmer.value = true
            val response = productDataSource.getListProductBySlug(slug, 6, null)
            when (response) {
                is RepoSuccessResponse -> {
                    hideLoading()
                    val genericResponse = response.body
                    // Prices are updated before the list is published, so observers never see
                    // unadjusted prices.
                    genericResponse.data.data?.forEach { product -> updateProductPrice(product) }
                    _listProducts.value = genericResponse.data.data?.toMutableList()
                    // If the response carries no data list, both values become null rather than an
                    // empty list and true.
                    _noProducts.value = _listProducts.value?.isEmpty()
                }
                is RepoErrorResponse -> {
                    // On error the previous products stay in _listProducts.
                    showError(response.error, false)
                }
                else -> hideLoading()
            }
        }
    }

    fun navigateToSelectedCollection() {
        // Emits the first collection whose flag is set; when none is selected, nothing is emitted.
        _collectionsList.value?.firstOrNull { collection -> collection.selected }
            ?.let { _navigateToProductsList.value = it }
    }

    fun selectCollection(collection: Collections) {
        // The flags are changed in place on the shared objects. If the given collection is the
        // current one, it is cleared here and then set again on the next line.
        _collectionsList.value?.firstOrNull { it.selected }?.selected = false
        collection.selected = true
        // Re-assigning the unchanged list is what tells observers about the moved selection.
        _collectionsList.value = _collectionsList.value
    }
}
