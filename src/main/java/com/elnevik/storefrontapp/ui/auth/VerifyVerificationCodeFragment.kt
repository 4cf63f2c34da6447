/*
 * Drives the verification-code screen: four one-digit fields feed a code to the activity-shared
 * VerifyVerificationCodeViewModel, and the fragment observes that model for the phone text, a
 * resend countdown and the verification result. Focus moves forward as each field fills, and a
 * filled fourth field submits the joined code on its own. A non-null store mode from the code
 * LiveData picks the next screen from the isCheckoutFlow argument, while null wipes the fields.
 * Observers are bound to viewLifecycleOwner in onViewCreated, so binding must already exist from
 * onCreateView.
 */
package com.elnevik.storefrontapp.ui.auth

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import auth.DisableActionModeCallback
import auth.VerifyVerificationCodeFragmentArgs
import auth.VerifyVerificationCodeFragmentDirections
import auth.VerifyVerificationCodeViewModel
import base.BaseFragment
import base.BaseViewModel
import com.makane.superchickenjo.R
import com.elnevik.storefrontapp.data.store.models.EnumStoreMode
import databinding.VerifyVerificationCodeBinding
import extensions.textChanges
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import util.CodeDigitSetter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class VerifyVerificationCodeFragment : BaseFragment() {

    /**
     * Koin's sharedViewModel takes the instance from the host activity, so fragments of that
     * activity share the same state.
     */
    val viewModel: VerifyVerificationCodeViewModel by sharedViewModel()

    /**
     * Hands BaseFragment the same instance as viewModel, so base handling works on this screen's
     * model.
     */
    override val baseViewModel: BaseViewModel
        get() = viewModel

    private lateinit var binding: VerifyVerificationCodeBinding

    val args: VerifyVerificationCodeFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = VerifyVerificationCodeBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.setStoreInfo(sharedViewModel.storeInfo)

        viewModel.code.observe(viewLifecycleOwner) { onStoreModeChanged(it) }
        viewModel.phone.observe(viewLifecycleOwner, onPhoneChanged)
        binding.continueBtn.setOnClickListener { submitCode() }

        // num1 is left out, so whatever these callbacks suppress on num2 to num4 still works in
        // num1, the field whose observer spreads a pasted code.
        val noAction = DisableActionModeCallback()
        binding.num2.customSelectionActionModeCallback = noAction
        binding.num2.customInsertionActionModeCallback = noAction
        binding.num3.customSelectionActionModeCallback = noAction
        binding.num3.customInsertionActionModeCallback = noAction
        binding.num4.customSelectionActionModeCallback = noAction
        binding.num4.customInsertionActionModeCallback = noAction

        binding.num1.textChanges().observe(viewLifecycleOwner, onPastedCodeChanged)
        binding.num2.textChanges().observe(viewLifecycleOwner, onNum2Changed)
        binding.num3.textChanges().observe(viewLifecycleOwner, onNum3Changed)
        binding.num4.textChanges().observe(viewLifecycleOwner, onCodeChanged)

        // Read once and reused on every countdown tick, and needed again to size the bold span.
        val didNotReceiveMessageText = getString(R.string.didn_t_receive_a_verification_code)
        viewModel.resendTimer.observe(viewLifecycleOwner) {
            onResendTimerChanged(didNotReceiveMessageText, it)
        }

        binding.resendCode.setOnClickListener {
            // The timer restarts before the new request, so the resend button is disabled again as
            // soon as the next tick arrives.
            viewModel.initTimer()
            viewModel.resolveLoginByPhone(
                sharedViewModel.storeInfo,
                args.phoneCountryCode.plus(args.phoneNumberWithoutCountryCode),
                isCheckoutFlow = args.isCheckoutFlow
            )
        }

        binding.toolbarLayout.btnBack.setOnClickListener {
            findNavController().popBackStack()
        }

        binding.changePhone.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    /**
     * Fourth-field observer, which ends both a typed and a pasted entry.
     */
    private val onCodeChanged = Observer<String> { code ->
        if (code.isNotEmpty()) {
            binding.num4.setBackgroundResource(R.drawable.rect_rounded_pink_7_dp)
            // All four are checked because num4 can fill while an earlier field is still empty,
            // for example after the user taps straight into it.
            if (binding.num1.text.isNotEmpty() &&
                binding.num2.text.isNotEmpty() &&
                binding.num3.text.isNotEmpty() &&
                binding.num4.text.isNotEmpty()
            ) {
                submitCode()
            }
        } else {
            binding.num4.setBackgroundResource(R.drawable.rect_rounded_7_dp)
        }
    }

    private val onPhoneChanged = Observer<String> {
        binding.phone.text = it
    }

    // A code pasted into the first field is spread over the digit fields
    private val onPastedCodeChanged = Observer<String> { code ->
        if (code.length > 1) {
            // A length above four matches no branch, so the fields stay as they are, but the block
            // below still moves focus and colours num1.
            when (code.length) {
                4 -> {
                    CodeDigitSetter.setDigit(code, 0, binding.num1)
                    CodeDigitSetter.setDigit(code, 1, binding.num2)
                    CodeDigitSetter.setDigit(code, 2, binding.num3)
                    CodeDigitSetter.setDigit(code, 3, binding.num4)
                }
                3 -> {
                    CodeDigitSetter.setDigit(code, 0, binding.num1)
                    CodeDigitSetter.setDigit(code, 1, binding.num2)
                    CodeDigitSetter.setDigit(code, 2, binding.num3)
                }
                2 -> {
                    CodeDigitSetter.setDigit(code, 0, binding.num1)
                    CodeDigitSetter.setDigit(code, 1, binding.num2)
                }
                1 -> {
                    CodeDigitSetter.setDigit(code, 0, binding.num1)
                }
            }
        }
        // Colouring and moving focus also run for a single typed digit, giving the same
        // step-by-step advance as num2 and num3.
        if (code.isNotEmpty()) {
            binding.num2.requestFocus()
            binding.num1.setBackgroundResource(R.drawable.rect_rounded_pink_7_dp)
        } else {
            binding.num1.setBackgroundResource(R.drawable.rect_rounded_7_dp)
        }
    }

    private val onNum2Changed = Observer<String> { code ->
        if (code.isNotEmpty()) {
            binding.num3.requestFocus()
            binding.num2.setBackgroundResource(R.drawable.rect_rounded_pink_7_dp)
        } else {
            binding.num2.setBackgroundResource(R.drawable.rect_rounded_7_dp)
        }
    }

    private val onNum3Changed = Observer<String> { code ->
        if (code.isNotEmpty()) {
            binding.num4.requestFocus()
            binding.num3.setBackgroundResource(R.drawable.rect_rounded_pink_7_dp)
        } else {
            binding.num3.setBackgroundResource(R.drawable.rect_rounded_7_dp)
        }
    }

    private fun onResendTimerChanged(didNotReceiveMessageText: String, seconds: Int?) {
        // Any value other than zero counts as a running countdown; zero restores the plain message
        // and re-enables resend.
        if (seconds != 0) {
            binding.resendCode.isEnabled = false

            val simpleDateFormat = SimpleDateFormat("mm:ss", Locale.ENGLISH)
            // clear() zeroes every field, so only the seconds count; the calendar is lenient, so
            // 75 seconds rolls over to 1 minute 15 and formats as "01:15".
            val calendar: Calendar = Calendar.getInstance().apply { clear() }
            calendar.set(Calendar.SECOND, seconds!!)

            val strDate: String = simpleDateFormat.format(calendar.time)

            binding.timer.text = SpannableString
                .valueOf(
                    StringBuilder()
                        .append(didNotReceiveMessageText)
                        .append(" ")
                        .append(strDate)
                )
                .apply {
                    // The bold range starts after the message and its space and runs to the end;
                    // with a 30-character message and "01:15", it covers 31 up to 36.
                    setSpan(
                        StyleSpan(Typeface.BOLD),
                        didNotReceiveMessageText.length + 1,
                        didNotReceiveMessageText.length + 1 +
                                strDate.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
        } else {
            binding.timer.setText(R.string.didn_t_receive_a_verification_code)
            binding.resendCode.isEnabled = true
        }
    }

    // A null mode resets the code fields
    private fun onStoreModeChanged(storeMode: EnumStoreMode?) {
        storeMode?.let {
            findNavController().run {
                // In checkout the login screens are removed up to loginByEmailFragment inclusive,
                // so Back from checkout does not return to them.
                if (args.isCheckoutFlow) {
                    val loginOption = NavOptions.Builder()
                        .setPopUpTo(R.id.loginByEmailFragment, true)
                        .build()

                    // Only STANDARD logs the initial_checkout event and opens the standard
                    // checkout; every other mode opens the plain checkout.
                    val directions = if (it == EnumStoreMode.STANDARD) {
                        sharedViewModel.analytics.logEvent("initial_checkout")
                        VerifyVerificationCodeFragmentDirections
                            .actionVerifyVerificationCodeFragmentToStandardCheckoutFragment()
                    } else {
                        VerifyVerificationCodeFragmentDirections
                            .actionVerifyVerificationCodeFragmentToCheckoutFragment()
                    }

                    navigate(directions, loginOption)
                } else {
                    // Outside checkout the fragment unwinds to where login began: popBackStack
                    // returns false when loginByEmailFragment is not on the stack, and then the
                    // phone-login screen is popped instead.
                    if (popBackStack(R.id.loginByEmailFragment, true)) return
                    else popBackStack(R.id.loginByPhoneNumberFragment, true)
                }
            }
        } ?: let {
            binding.num1.text.clear()
            binding.num2.text.clear()
            binding.num3.text.clear()
            binding.num4.text.clear()
            binding.num1.requestFocus()
        }
    }

    /**
     * The code is the four fields joined in order, so an empty field just shortens the string; the
     * click handler can send fewer than four digits.
     */
    fun submitCode() {
        viewModel.verifyCode(
            args.isCheckoutFlow,
            binding.num1.text.toString() +
                    binding.num2.text.toString() +
                    binding.num3.text.toString() +
                    binding.num4.text.toString()
        )
    }

    companion object {
        const val NO_FLAG = 0
    }
}
