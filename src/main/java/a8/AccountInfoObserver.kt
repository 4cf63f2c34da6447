/*
 * Feeds each emitted UserProfile into the account fragment's binding through setUser, but only
 * when index is 6; any other index ignores every change.
 */
package a8

import androidx.lifecycle.Observer
import com.elnevik.storefrontapp.data.auth.models.UserProfile
import com.elnevik.storefrontapp.fashion.profile.settings.AccountInfoFragment

/** Account info's observer: [index] 6 shows the account. */
class AccountInfoObserver(private val fragment: AccountInfoFragment, private val index: Int) : Observer<UserProfile> {
    override fun onChanged(value: UserProfile) {
        if (index == 6) fragment.viewBinding.setUser(value)
    }
}
