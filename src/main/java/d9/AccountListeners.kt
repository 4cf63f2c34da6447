/*
 * Turns taps and LiveData updates on the three account screens into navigation, view-model calls
 * and view updates. Each class picks its action from the index it is built with, so one instance
 * stands for one button or one stream, and that index is the only link between a view and its
 * action. The edit screen's fields go into the view model's save or setPhoneCountry. The view
 * model's LiveData comes back through the observers, which fill the form, show errors or leave the
 * screen.
 */
package d9

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import com.elnevik.storefrontapp.data.auth.models.Country
import com.elnevik.storefrontapp.data.auth.models.UserProfile
import com.elnevik.storefrontapp.fashion.profile.settings.AccountChangePasswordFragment
import com.elnevik.storefrontapp.fashion.profile.settings.AccountEditFragment
import com.elnevik.storefrontapp.fashion.profile.settings.AccountInfoFragment
import com.google.android.material.textfield.TextInputLayout
import com.makane.superchickenjo.R
import kotlinx.coroutines.launch

/** Account info's taps: [index] 0 back, 1 edit. */
class AccountInfoClickListener(private val fragment: AccountInfoFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Any index other than 0 opens the edit screen, not only 1.
        if (index == 0) fragment.findNavController().navigateUp() else fragment.findNavController().navigate(R.id.accountEditFragment)
    }
}

/** Account editing's taps: [index] 0 back, 1 save, 2 the phone's country. */
class AccountEditClickListener(private val fragment: AccountEditFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val binding = fragment.viewBinding
        when (index) {
            0 -> fragment.findNavController().navigateUp()
            1 -> fragment.viewModel.save(
                binding.firstName.text.toString(), binding.lastName.text.toString(),
                binding.email.text.toString(),
                // A number typed without its "+" code takes the chosen country's.
                binding.phone.text.toString().let { if (it.startsWith("+")) it else binding.txtPhoneCountry.text.toString() + it }
            )
            2 -> {
                // The list is read once per tap and captured, so the dialog's position which
                // points at the same entry it labelled. The choice reaches txtPhoneCountry only
                // through the phone-country observer (index 3).
                val countries = fragment.viewModel.countries()
                AlertDialog.Builder(fragment.requireContext())
                    .setItems(countries.map { "${it.name} ${it.countryCode}" }.toTypedArray()) { _, which -> fragment.viewModel.setPhoneCountry(countries[which]) }
                    .show()
            }
        }
    }
}

/** Account editing's observers: [index] 0 the account, 1 saved, 2 an error, 3 the phone's country. */
class AccountEditObserver<T>(private val fragment: AccountEditFragment, private val index: Int) : Observer<T> {
    /**
     * The value is cast according to the index, so pairing an index with the wrong stream throws
     * ClassCastException. Indexes above 3 do nothing.
     */
    override fun onChanged(value: T) {
        val binding = fragment.viewBinding
        when (index) {
            0 -> binding.setUser(value as UserProfile)
            1 -> fragment.findNavController().navigateUp()
            2 -> binding.setError(value as String?)
            3 -> binding.txtPhoneCountry.text = (value as Country).countryCode
        }
    }
}

/** Changing the password's taps: [index] 0 back, 1 save. */
class ChangePasswordClickListener(private val fragment: AccountChangePasswordFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (index == 0) {
            fragment.findNavController().navigateUp()
            return
        }
        val binding = fragment.viewBinding
        // Gives null when a layout has no edit text, so changePassword reports that field as
        // required. Trimming makes a password of only spaces count as empty too.
        val text = { layout: TextInputLayout -> layout.editText?.text?.toString()?.trim() }
        // changePassword suspends, so it runs in the view model's scope rather than the click's.
        fragment.viewModel.viewModelScope.launch {
            // A fresh list on each tap keeps errors from earlier taps from piling up.
            fragment.viewModel.changePassword(text(binding.currentPassword), text(binding.newPassword), text(binding.confirmPassword), ArrayList())
        }
    }
}

/** Changing the password's observers: [index] 0 changed, 1 the fields' errors. */
class ChangePasswordObserver<T>(private val fragment: AccountChangePasswordFragment, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        if (index == 0) {
            fragment.findNavController().navigateUp()
            return
        }
        val binding = fragment.viewBinding
        // The list names only fields that are still wrong, so all three are cleared first. This
        // removes stale messages, and an empty list clears them all.
        listOf(binding.currentPassword, binding.newPassword, binding.confirmPassword).forEach { it.error = null }
        @Suppress("UNCHECKED_CAST")
        (value as List<Pair<Int, Int>>).forEach { (id, message) ->
            binding.root.findViewById<TextInputLayout>(id)?.error = fragment.getString(message)
        }
    }
}
