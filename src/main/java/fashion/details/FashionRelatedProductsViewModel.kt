/*
 * Fetches the products related to a given id in viewModelScope and publishes them as LiveData. On
 * success, each product passes through updateProductPrice before the list is set, so observers get
 * the list only after that step. On failure, the error is passed to showError and the last
 * published list stays as it was.
 */
package fashion.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.AppContextWrapper
import base.BaseViewModel
import com.elnevik.storefrontapp.data.product.ProductDataSource
import com.elnevik.storefrontapp.data.product.models.Product
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.StoreDataSource
import kotlinx.coroutines.launch

/** The products the store relates to the one shown, priced in the store's currency. */
class FashionRelatedProductsViewModel(
    appContextWrapper: AppContextWrapper,
    private val productDataSource: ProductDataSource,
    storeDataSource: StoreDataSource
) : BaseViewModel(appContextWrapper, storeDataSource) {

    private val relatedProducts = MutableLiveData<List<Product>>()

    fun getRelatedProducts(): LiveData<List<Product>> = relatedProducts

    /**
     * Each call starts its own request. When calls overlap, the list that finishes last is the one
     * left shown.
     */
    fun fetchRelatedProducts(id: Int) {
        viewModelScope.launch {
            when (val response = productDataSource.getRelatedProducts(id)) {
                is RepoSuccessResponse -> {
                    response.body.data.forEach { updateProductPrice(it) }
                    relatedProducts.value = response.body.data
                }
                is RepoErrorResponse -> showError(response.error, true)
            }
        }
    }
}
