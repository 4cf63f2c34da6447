package checkoutstate

import com.elnevik.storefrontapp.data.checkout.models.AppAddress
import com.elnevik.storefrontapp.data.checkout.models.DeliveryMethodInterface
import com.elnevik.storefrontapp.data.checkout.models.ShippingRateResponse

/**
 * The delivery step: the store's methods and the chosen one, the address, and the shipping
 * rates offered for it (deliveryMethods) with the chosen rate.
 */
data class CheckoutDeliveryState(
    val isGuest: Boolean = true,
    val availableMethods: List<DeliveryMethodInterface> = emptyList(),
    val selectedMethod: DeliveryMethodInterface? = null,
    val selectedAddress: AppAddress? = null,
    val deliveryMethods: List<ShippingRateResponse> = emptyList(),
    val shippingRate: ShippingRateResponse? = null,
    val errorMessage: String? = null,
    val isLoading: Boolean = false
)
