/*
 * Holds what the activity's screens share: the singleton BasketModel, analytics and the current
 * branch's store. loadStore fills storeInfo asynchronously, so storeInfo stays null until the
 * first successful answer.
 */
package base

import androidx.lifecycle.viewModelScope
import analytics.Analytics
import basket.BasketModel
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.elnevik.storefrontapp.data.store.models.Store
import kotlinx.coroutines.launch

/** The activity's view model: what all its screens share. */
class SharedViewModel(
    appContextWrapper: AppContextWrapper,
    private val storeDataSource: StoreDataSource,
    private val basketModel: BasketModel,
    val analytics: Analytics
) : BaseViewModel(appContextWrapper, storeDataSource) {

    fun getBasketModel() = basketModel

    fun getCartItems() = basketModel.getCartItems()

    /** The store of the current branch, once loaded. */
    var storeInfo: Store? = null
        private set

    /**
     * An error answer leaves storeInfo as it was; refresh is handed unchanged to getStoreInfo.
     */
    fun loadStore(refresh: Boolean = false) {
        viewModelScope.launch {
            (storeDataSource.getStoreInfo(refresh) as? RepoSuccessResponse)?.let { storeInfo = it.body.data }
        }
    }
}
