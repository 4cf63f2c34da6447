package checkout

import com.elnevik.storefrontapp.ui.checkout.standard.deliveryMethod.loggedInUser.StandardLoggedInUserDeliveryMethodFragment
import deliverymethod.SelectDateFragment
import java.util.Date

/** A booked visit's time becomes the order's date and time. */
open class BookTimeCallback(private val fragment: StandardLoggedInUserDeliveryMethodFragment) : SelectDateFragment.Callback {
    override fun onDateSelected(date: Date) {
        fragment.activityViewModel.checkoutViewModel.selectOrderDate(date)
    }
}

/** A pick-up time becomes the order's date and time. */
class PickUpCallback(fragment: StandardLoggedInUserDeliveryMethodFragment) : BookTimeCallback(fragment)
