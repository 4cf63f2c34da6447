/*
 * Loads, edits and changes the password of the signed-in shopper's account, and publishes results
 * as LiveData for the account screens' observers. AccountInfoViewModel fetches the profile for the
 * current branch. AccountEditViewModel extends it: it seeds the phone country from that profile
 * and validates the form before calling updateProfile. ChangePasswordViewModel checks the fields
 * locally, calls the server only when they pass, and always ends by publishing the field errors.
 */
package d9

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.extension.MoshiExtensions
import app.validation.EmailValidator
import base.AppContextWrapper
import base.BaseViewModel
import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.auth.models.Country
import com.elnevik.storefrontapp.data.auth.models.UserProfile
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.makane.superchickenjo.R
import com.squareup.moshi.Types
import events.MutableLiveEvent
import kotlinx.coroutines.launch

/** The signed-in shopper's account. */
open class AccountInfoViewModel(
    appContextWrapper: AppContextWrapper,
    protected val auth: AuthDataSource,
    private val storeDataSource: StoreDataSource
) : BaseViewModel(appContextWrapper, storeDataSource) {

    private val user = MutableLiveData<UserProfile>()

    fun getUserLiveData(): LiveData<UserProfile> = user

    /**
     * On success it hides the loader and publishes the profile. On an error, showError gets the
     * error with false, and user keeps its last value.
     */
    fun loadUser() {
        viewModelScope.launch {
            showLoading()
            when (val response = auth.getUserProfile(true, storeDataSource.getCurrentBranchId())) {
                is RepoSuccessResponse -> {
                    hideLoading()
                    user.value = response.body.data
                }
                is RepoErrorResponse -> showError(response.error, false)
            }
        }
    }
}

/** Edits the account: name, email and phone are saved, the phone with its country's code. */
class AccountEditViewModel(
    appContextWrapper: AppContextWrapper,
    auth: AuthDataSource,
    storeDataSource: StoreDataSource
) : AccountInfoViewModel(appContextWrapper, auth, storeDataSource) {

    private val saveResult = MutableLiveEvent<UserProfile>()
    private val error = MutableLiveEvent<String>()
    // Starts at the country of the shopper's own number, or else the store's (first in the bundled list).
    private val phoneCountry = MediatorLiveData<Country>().apply {
        // The mediator follows the user only while it has an observer of its own. Keeping an
        // existing value means a country the shopper picked survives a later profile reload.
        addSource(getUserLiveData()) { user ->
            val countries = countries()
            // The first match in list order wins. With a phone of +15551234 and codes +1 and +44,
            // the +1 country is chosen.
            value = value ?: countries.firstOrNull { it.countryCode != null && user.phone?.startsWith(it.countryCode) == true } ?: countries.firstOrNull()
        }
    }

    fun getSaveResult(): LiveData<UserProfile> = saveResult

    fun getErrorLiveData(): LiveData<String> = error

    fun getPhoneCountryLiveData(): LiveData<Country> = phoneCountry

    /** The countries of the bundled list, to pick the phone's country code from. */
    fun countries(): List<Country> = getContext().resources.openRawResource(R.raw.countries).reader().use { reader ->
        MoshiExtensions.moshi.adapter<List<Country>>(Types.newParameterizedType(List::class.java, Country::class.java)).fromJson(reader.readText())
    }.orEmpty()

    fun setPhoneCountry(country: Country) {
        phoneCountry.value = country
    }

    /** Saves the account once a first name is given and the email, if any, is valid. */
    fun save(firstName: String, lastName: String, email: String, phone: String) {
        // Only the first failing rule is reported, so a blank first name hides an invalid email.
        // An empty email passes.
        val message = when {
            firstName.isBlank() -> R.string.first_name_required
            email.isNotBlank() && !EmailValidator.isValid(email) -> R.string.invalid_email
            else -> null
        }
        if (message != null) {
            error.value = getContext().getString(message)
            return
        }
        viewModelScope.launch {
            showLoading()
            // Names and email are trimmed, and a blank email is sent as null, but the phone is
            // sent exactly as given.
            val profile = UserProfile(false, firstName.trim(), lastName.trim(), email.trim().ifEmpty { null }, phone)
            when (val response = auth.updateProfile(profile)) {
                is RepoSuccessResponse -> {
                    hideLoading()
                    // The edit screen's observer (index 1) leaves the screen when this fires.
                    saveResult.value = response.body.data
                }
                is RepoErrorResponse -> {
                    hideLoading()
                    // The server's message goes to the same stream as the local validation
                    // messages, which observer index 2 shows.
                    error.value = response.error.message
                }
            }
        }
    }
}

/**
 * Changes the password: each field's error is a (TextInputLayout id, string id) pair, for an empty,
 * short, mismatched or refused password; a change the server accepts is published.
 */
class ChangePasswordViewModel(
    appContextWrapper: AppContextWrapper,
    private val auth: AuthDataSource
) : BaseViewModel(appContextWrapper) {

    /**
     * Each entry is a pair of TextInputLayout id and string resource id. ChangePasswordObserver
     * finds each layout by the first and shows the second as its error.
     */
    private val _fieldErrors = MutableLiveData<ArrayList<Pair<Int, Int>>>()
    val fieldErrors: LiveData<ArrayList<Pair<Int, Int>>> = _fieldErrors

    private val _submitResult = MutableLiveEvent<Boolean>()
    val submitResult: LiveData<Boolean> = _submitResult

    suspend fun changePassword(current: String?, new: String?, confirm: String?, errors: ArrayList<Pair<Int, Int>>) {
        // This check stands apart from the next one, so a missing current password is reported
        // alongside any new-password error. Current "" and new "abc" yield "required" on the first
        // field and "too short" on the second.
        if (current.isNullOrEmpty()) errors.add(R.id.currentPassword to R.string.required_field_msg)
        // Only the first failing case for the new password is reported, so a mismatch appears only
        // once the new password is long enough.
        when {
            new.isNullOrEmpty() -> errors.add(R.id.newPassword to R.string.required_field_msg)
            // The isNullOrEmpty contract smart-casts new to non-null here.
            new.length < MIN_LENGTH -> errors.add(R.id.newPassword to R.string.password_too_short)
            confirm != new -> errors.add(R.id.confirmPassword to R.string.passwords_do_not_match)
        }
        if (errors.isEmpty()) {
            showLoading()
            // Reaching here with no errors means both empty checks above passed, so neither value
            // is null.
            when (auth.changePassword(current!!, new!!)) {
                is RepoSuccessResponse -> {
                    hideLoading()
                    _submitResult.value = true
                }
                is RepoErrorResponse -> {
                    hideLoading()
                    // Any server refusal is shown as a wrong current password.
                    errors.add(R.id.currentPassword to R.string.wrong_password)
                }
            }
        }
        // This is published on every call, and the list is empty after a success, so the observer
        // clears stale messages.
        _fieldErrors.value = errors
    }

    companion object {
        /**
         * A new password of length 5 is too short; length 6 passes.
         */
        const val MIN_LENGTH = 6
    }
}
