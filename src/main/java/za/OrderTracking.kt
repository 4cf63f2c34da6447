/*
 * Loads the shopper's latest order and turns it into screen content. OrderTrackingViewModel asks
 * the data source once, when created, and publishes the response as LiveData. The mapper builder
 * turns that response into the title, state and total texts that the binding's uiModel shows.
 * OrderTrackingAdapter lists the order's lines and prices each in the currency field, which is
 * read at bind time.
 */
package za

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.extension.asPrice
import base.AppContextWrapper
import base.BaseListAdapter
import base.BaseViewHolder
import base.BaseViewModel
import com.elnevik.storefrontapp.data.ordershistory.models.OrderLine
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.trackingorder.LastOrderResponse
import com.elnevik.storefrontapp.data.trackingorder.TrackingOrderDataSource
import com.makane.superchickenjo.R
import databinding.ItemProductBinding
import kotlinx.coroutines.launch

/** The shopper's latest order, as the server has it now. */
class OrderTrackingViewModel(
    appContextWrapper: AppContextWrapper,
    private val trackingOrderDataSource: TrackingOrderDataSource
) : BaseViewModel(appContextWrapper) {

    private val _lastOrderResponse = MutableLiveData<LastOrderResponse>()
    val lastOrderResponse: LiveData<LastOrderResponse> = _lastOrderResponse

    init {
        // Runs in viewModelScope, so the request is cancelled if the view model is cleared before
        // it returns.
        viewModelScope.launch {
            showLoading()
            when (val response = trackingOrderDataSource.getLastOrder()) {
                is RepoSuccessResponse -> {
                    // Only the success branch hides loading and publishes a value. The error
                    // branch calls showError with true, and lastOrderResponse stays without a
                    // value.
                    hideLoading()
                    _lastOrderResponse.value = response.body.data
                }
                is RepoErrorResponse -> showError(response.error, true)
            }
        }
    }
}

/** What the tracking screen shows of an order. */
data class OrderTrackingUiModel(val title: String, val state: String, val total: String) {
    class OrderTrackingUiMapperBuilder {
        /**
         * A cancelled flag of true replaces the state with the cancelled string. Otherwise the
         * state, with underscores turned to spaces, and the creation time are joined with " · ",
         * and nulls are skipped. For example, on_the_way with no creation time gives "on the way".
         */
        fun build(response: LastOrderResponse, context: Context) = OrderTrackingUiModel(
            context.getString(R.string.order_number, response.id),
            if (response.cancelled == true) context.getString(R.string.cancelled)
            else listOfNotNull(response.state?.replace('_', ' '), response.createdAt).joinToString(" · "),
            response.total.asPrice(response.currency)
        )
    }
}

/** The items of the tracked order. */
class OrderTrackingAdapter : BaseListAdapter<OrderLine, OrderTrackingAdapter.LineViewHolder>() {
    /** The order's currency, shown with each line's price. */
    var currency: String? = null

    fun addItems(lines: List<OrderLine>) {
        // The list changes inside the block posted to mainThread, not during this call. Items are
        // only appended, so each call adds to what is already there.
        mainThread.post {
            items.addAll(lines)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LineViewHolder(ItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    inner class LineViewHolder(binding: ItemProductBinding) : BaseViewHolder<ItemProductBinding>(binding) {
        override fun bind(position: Int, obj: Any?) {
            val line = obj as OrderLine
            binding.name.text = "${line.quantity} × ${line.name}"
            // currency is read when a row binds, so a change reaches only rows bound afterwards.
            binding.price.text = line.price.asPrice(currency)
        }
    }
}
