package auth

import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavArgs
import base.AppContextWrapper
import base.BaseViewModel
import basket.Directions
import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.models.EnumStoreMode
import com.elnevik.storefrontapp.data.store.models.Store
import com.makane.superchickenjo.R
import events.MutableLiveEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Sign-in by a code sent to the phone: sending it starts the resend countdown; a code the server
 * accepts publishes the store's mode (where the shopper goes next), a refused one null.
 */
class VerifyVerificationCodeViewModel(
    appContextWrapper: AppContextWrapper,
    private val auth: AuthDataSource
) : BaseViewModel(appContextWrapper) {

    private val _code = MutableLiveEvent<EnumStoreMode?>()
    val code: LiveData<EnumStoreMode?> = _code

    private val _phone = MutableLiveData<String>()

    /** The number the code was sent to. */
    val phone: LiveData<String> = _phone

    private val _resendTimer = MutableLiveData<Int>()

    /** Seconds until another code can be asked for. */
    val resendTimer: LiveData<Int> = _resendTimer

    private var storeMode: EnumStoreMode? = null
    private var timerJob: Job? = null

    fun initTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            for (seconds in RESEND_AFTER downTo 0) {
                _resendTimer.value = seconds
                if (seconds > 0) delay(1000)
            }
        }
    }

    /** Sends a code to [phone] for signing in to [storeInfo]; the screen decides where [isCheckoutFlow] leads. */
    fun resolveLoginByPhone(storeInfo: Store?, phone: String, isCheckoutFlow: Boolean) {
        storeMode = storeInfo?.storeMode
        viewModelScope.launch {
            showLoading()
            when (val response = auth.loginByPhone(phone)) {
                is RepoSuccessResponse -> {
                    hideLoading()
                    _phone.value = phone
                    initTimer()
                }
                is RepoErrorResponse -> showError(response.error, true)
            }
        }
    }

    fun verifyCode(isCheckoutFlow: Boolean, code: String) {
        val phone = _phone.value ?: return
        viewModelScope.launch {
            showLoading()
            when (val response = auth.verifyCode(phone, code)) {
                is RepoSuccessResponse -> {
                    hideLoading()
                    _code.value = storeMode ?: EnumStoreMode.FLAT
                }
                is RepoErrorResponse -> {
                    showError(response.error, true)
                    _code.value = null
                }
            }
        }
    }

    companion object {
        const val RESEND_AFTER = 30
    }
}

/** Keeps a code digit field from offering copy, paste and the like. */
class DisableActionModeCallback : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = false
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false
    override fun onDestroyActionMode(mode: ActionMode?) {}
}

/** The number the code went to, in two parts, and whether the sign-in goes on to checkout. */
data class VerifyVerificationCodeFragmentArgs(
    val phoneCountryCode: String,
    val phoneNumberWithoutCountryCode: String,
    val isCheckoutFlow: Boolean = false
) : NavArgs {
    fun toBundle() = Bundle().apply {
        putString("phoneCountryCode", phoneCountryCode)
        putString("phoneNumberWithoutCountryCode", phoneNumberWithoutCountryCode)
        putBoolean("isCheckoutFlow", isCheckoutFlow)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = VerifyVerificationCodeFragmentArgs(
            bundle.getString("phoneCountryCode").orEmpty(),
            bundle.getString("phoneNumberWithoutCountryCode").orEmpty(),
            bundle.getBoolean("isCheckoutFlow")
        )
    }
}

class VerifyVerificationCodeFragmentDirections private constructor() {
    companion object {
        fun actionVerifyVerificationCodeFragmentToStandardCheckoutFragment() = Directions(R.id.standardCheckoutFragment)
        fun actionVerifyVerificationCodeFragmentToCheckoutFragment() = Directions(R.id.checkoutFragment)
    }
}
