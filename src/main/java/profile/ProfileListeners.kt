/*
 * Handles the profile screen's observers and taps. Each class is one Observer or OnClickListener
 * whose behaviour is picked by the index it was built with. Both classes reach the screen's
 * UserProfileViewModel through getViewModel on the fragment. They read its LiveData values
 * directly and call its branch and sign-out methods. Several taps branch on isGuest, which also
 * counts a profile that has not loaded yet as a guest.
 */
package profile

import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.elnevik.storefrontapp.data.auth.models.UserProfile
import com.elnevik.storefrontapp.data.store.models.Branch
import com.elnevik.storefrontapp.data.store.models.EnumStoreTheme
import com.elnevik.storefrontapp.ui.userprofile.UserProfileFragment
import com.makane.superchickenjo.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

private val UserProfileFragment.viewModel get() = getViewModel<UserProfileViewModel>()
/**
 * Both a null profile and a null isGuest count as a guest, so such taps lead to sign-in.
 */
private val UserProfileFragment.isGuest get() = viewModel.profile().value?.isGuest != false

/**
 * The profile's observers, by [index]: 0 the chosen branch, 1 the branches, 2 whether there are
 * orders, 3 the profile, 4 the shopper's name.
 */
class ProfileObserver<T>(private val fragment: UserProfileFragment, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        // requireView throws when the fragment has no view, so these observers work only while the
        // view exists.
        val view = fragment.requireView()
        when (index) {
            0 -> UserProfileFragment.showSelectedBranch(fragment, value as String?)
            // With one branch or none there is nothing to choose, so the selector is disabled.
            1 -> view.findViewById<View>(R.id.selectBranch).isEnabled = (value as List<*>).size > 1
            // Both null and false hide the orders entry.
            2 -> view.findViewById<View>(R.id.myOrders).isVisible = value == true
            3 -> {
                UserProfileFragment.showProfileContent(fragment, value as UserProfile?)
                // A null profile counts as a guest and gets the sign-in label.
                view.findViewById<TextView>(R.id.signout).setText(if (value?.isGuest != false) R.string.sign_in else R.string.sign_out)
            }
            // A null or empty name falls back to the generic label.
            4 -> view.findViewById<TextView>(R.id.myPersonalInformation).text = (value as String?)?.ifEmpty { null }
                ?: fragment.getString(R.string.personal_information)
        }
    }
}

/**
 * The profile's taps, by [index]: 0 address book, 1 sign out (or in, for a guest), 2 choose the
 * branch, 3 personal information, 4 orders, 5 the menu.
 */
class ProfileClickListener(private val fragment: UserProfileFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val navigation = fragment.findNavController()
        // Opens sign-in with isCheckoutFlow set to false.
        val signIn = { navigation.navigate(R.id.loginByPhoneNumberFragment, bundleOf("isCheckoutFlow" to false)) }
        when (index) {
            0 -> navigation.navigate(R.id.myAddressesFragment, bundleOf())
            1 -> if (fragment.isGuest) signIn() else fragment.viewModel.signOut()
            2 -> {
                // Branches that have not loaded give an empty list, so the dialog opens with no
                // items.
                val branches: List<Branch> = fragment.viewModel.storeBranches().value.orEmpty()
                // which indexes the same list the names were taken from, so the tapped name maps
                // to its Branch.
                AlertDialog.Builder(fragment.requireContext()).setTitle(R.string.select_branch)
                    .setItems(branches.map { it.name }.toTypedArray()) { _, which -> fragment.viewModel.selectBranch(branches[which]) }
                    .show()
            }
            3 -> if (fragment.isGuest) signIn() else navigation.navigate(R.id.accountInfoFragment)
            4 -> navigation.navigate(R.id.fashionOrdersHistoryFragment)
            // The menu is built anew on each tap and holds a single item.
            5 -> PopupMenu(fragment.requireContext(), view).apply {
                // The fashion theme has its own account screens.
                val changePassword = if (fragment.storeConfig().storeInfo()?.storeTheme == EnumStoreTheme.FASHION)
                    R.id.accountChangePasswordFragment else R.id.changePasswordFragment
                // Returning true marks the menu click as handled.
                menu.add(R.string.change_password).setOnMenuItemClickListener { navigation.navigate(changePassword); true }
                show()
            }
        }
    }
}
