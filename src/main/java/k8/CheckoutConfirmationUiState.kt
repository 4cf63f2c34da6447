package k8

import com.elnevik.storefrontapp.data.basket.models.IssueMessage
import com.elnevik.storefrontapp.data.checkout.models.CreateOrderResponse
import com.elnevik.storefrontapp.data.store.models.StaticPage

/** The confirmation step: the priced order (cart), the coupon, and what stops the order. */
data class CheckoutConfirmationUiState(
    val staticPages: List<StaticPage>? = null,
    val cart: CreateOrderResponse? = null,
    val couponCode: String? = null,
    val couponCodeErrorMsg: String? = null,
    val orderErrorMsg: String? = null,
    val errorOrderItemList: ArrayList<IssueMessage>? = null,
    val hasCartIssues: Boolean = false,
    val cartErrorResponse: List<IssueMessage>? = null,
    val isLoading: Boolean = false
)
