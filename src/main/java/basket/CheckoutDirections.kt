package basket

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.elnevik.storefrontapp.data.store.models.EnumStoreMode
import com.makane.superchickenjo.R

/** A destination and its arguments. */
data class Directions(private val actionId: Int, private val arguments: Bundle = Bundle()) : NavDirections {
    override fun getActionId() = actionId
    override fun getArguments() = arguments
}

/**
 * Where a checkout button leads: a guest signs in by phone first (and goes on to checkout from
 * there); a signed-in shopper goes to the checkout of the store's mode.
 */
suspend fun checkoutDirections(authDataSource: AuthDataSource, storeDataSource: StoreDataSource): NavDirections {
    val profile = authDataSource.getUserProfile(true, storeDataSource.getCurrentBranchId())
    if ((profile as? RepoSuccessResponse)?.body?.data?.isGuest != false)
        return Directions(R.id.loginByPhoneNumberFragment, Bundle().apply { putBoolean("isCheckoutFlow", true) })
    val mode = (storeDataSource.getStoreInfo(false) as? RepoSuccessResponse)?.body?.data?.storeMode
    return Directions(if (mode == EnumStoreMode.STANDARD) R.id.standardCheckoutFragment else R.id.checkoutFragment)
}
