package base

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavDirections
import com.elnevik.storefrontapp.data.ads.AdsBannerDataSource
import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.common.CommonDataSource
import com.elnevik.storefrontapp.data.ordershistory.OrdersHistoryDataSource
import com.elnevik.storefrontapp.data.product.models.Price
import com.elnevik.storefrontapp.data.product.models.Product
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.elnevik.storefrontapp.data.trackingorder.TrackingOrderDataSource
import com.makane.superchickenjo.R
import events.MutableLiveEvent
import kotlinx.coroutines.Job
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.io.IOException

/**
 * What every view model shares: the application context, loading and error outputs that its
 * fragment shows, and prices shown in the store's currency.
 */
abstract class BaseViewModel(private val appContextWrapper: AppContextWrapper) : ViewModel(), KoinComponent {

    private var storeSource: StoreDataSource? = null
    private var commonSource: CommonDataSource? = null
    protected lateinit var authDataSource: AuthDataSource
    protected lateinit var orderTrackingDataSource: TrackingOrderDataSource

    /** The polling job of a screen that refreshes itself. */
    var job: Job? = null

    constructor(appContextWrapper: AppContextWrapper, storeDataSource: StoreDataSource) : this(appContextWrapper) {
        storeSource = storeDataSource
    }

    constructor(
        appContextWrapper: AppContextWrapper,
        storeDataSource: StoreDataSource,
        adsBannerDataSource: AdsBannerDataSource,
        authDataSource: AuthDataSource,
        orderTrackingDataSource: TrackingOrderDataSource,
        commonDataSource: CommonDataSource,
        basketDataSource: BasketDataSource
    ) : this(appContextWrapper, storeDataSource) {
        this.authDataSource = authDataSource
        this.orderTrackingDataSource = orderTrackingDataSource
        commonSource = commonDataSource
    }

    constructor(
        appContextWrapper: AppContextWrapper,
        ordersHistoryDataSource: OrdersHistoryDataSource,
        basketDataSource: BasketDataSource,
        storeDataSource: StoreDataSource
    ) : this(appContextWrapper, storeDataSource)

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _footerLoading = MutableLiveData<Boolean>()
    val footerLoading: LiveData<Boolean> = _footerLoading

    /** A message to show, with what to run again when the shopper asks to retry an error. */
    class Message(val text: String, val retry: (() -> Unit)?)

    private val _messages = MutableLiveEvent<Message>()
    val messages: LiveData<Message> = _messages

    val emptyState = MutableLiveData<Boolean>()

    /** The state a screen's layout shows: true while it loads. */
    fun state(): LiveData<Boolean> = loading

    private val _navigation = MutableLiveEvent<NavDirections?>()

    /** Where the screen should go next; null goes back. Its fragment runs it. */
    val navigation: LiveData<NavDirections?> = _navigation

    fun navigate(directions: NavDirections) {
        _navigation.value = directions
    }

    fun navigateBack() {
        _navigation.value = null
    }

    fun getContext(): Context = appContextWrapper.getContext()

    fun appContext(): Context = appContextWrapper.getContext()

    /** [isFooter] asks for the loader at the end of a list, for its next page. */
    fun showLoading(isFooter: Boolean = false) {
        (if (isFooter) _footerLoading else _loading).value = true
    }

    fun hideLoading() {
        _loading.value = false
        _footerLoading.value = false
    }

    fun showEmptyState() {
        emptyState.value = true
    }

    /**
     * Ends loading and publishes the error's message with [retry]; when the screen has no content
     * to show ([isDisplayContentAvailable] false), it shows its empty state too.
     */
    fun showError(error: Throwable, isDisplayContentAvailable: Boolean, retry: (() -> Unit)? = null) {
        hideLoading()
        if (!isDisplayContentAvailable) showEmptyState()
        _messages.value = Message(
            if (error is IOException) getContext().getString(R.string.no_connection)
            else error.message ?: getContext().getString(R.string.something_went_wrong),
            retry
        )
    }

    fun showMessage(text: String) {
        _messages.value = Message(text, null)
    }

    fun handleError(error: Throwable, isDisplayContentAvailable: Boolean, retry: (() -> Unit)? = null) =
        showError(error, isDisplayContentAvailable, retry)

    private suspend fun storeCurrency(): String? =
        (storeSource?.getStoreInfo(false) as? RepoSuccessResponse)?.body?.data?.currency

    /** Whether prices last converted to [currency] are still in the store's currency. */
    suspend fun isCurrencyUpToDate(currency: String): Boolean = storeCurrency()?.let { it == currency } ?: true

    /** Converts [product]'s prices, its promotion's, its custom fields' and its variants' into the store's currency. */
    suspend fun updateProductPrice(product: Product?) {
        val price = product?.price ?: return
        val to = storeCurrency() ?: return
        val from = price.currency ?: to
        val rate = if (from == to) 1.0
        else ((commonSource ?: get<CommonDataSource>()).getCurrencyRate(from, to) as? RepoSuccessResponse)?.body?.data ?: return
        fun convert(amount: Double?) = amount?.let { "%.2f".format(java.util.Locale.ENGLISH, it * rate) }
        product.price = Price(convert(price.getAmount()), to, to, to)
        product.promotions = product.promotions?.let { it.copy(new_price = convert(it.getNewPrice())) }
        product.promotionsPrice = convert(product.promotionsPrice?.toDoubleOrNull())
        product.customFields?.forEach { field ->
            field.flatPrice = convert(field.flatPrice)?.toDouble()
            field.options?.forEach { it.price = convert(it.price)?.toDouble() }
        }
        product.variants?.forEach { updateProductPrice(it) }
    }
}
