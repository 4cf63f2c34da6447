/*
 * Collects a country code and a number, asks the view model to start phone sign-in, and moves to
 * the code-entry screen once the view model reports the same number back. The number sent is held
 * in sentTo, so only a reply to this screen's own request navigates, and only once.
 */
package com.elnevik.storefrontapp.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.navigation.fragment.findNavController
import auth.VerifyVerificationCodeFragmentArgs
import auth.VerifyVerificationCodeViewModel
import base.BaseFragment
import base.BaseViewModel
import com.makane.superchickenjo.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tasks.TaskRunnable

/** Sign-in by phone: the number a code is sent to ("isCheckoutFlow" goes on to checkout after). */
class LoginByPhoneNumberFragment : BaseFragment() {

    /**
     * Scoped to the activity rather than to this fragment, so its state outlives this screen.
     */
    private val viewModel: VerifyVerificationCodeViewModel by sharedViewModel()
    override val baseViewModel: BaseViewModel get() = viewModel
    private var sentTo: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_login_by_phone, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val countryCode = view.findViewById<EditText>(R.id.countryCode)
        val number = view.findViewById<EditText>(R.id.phoneNumber)
        val isCheckoutFlow = arguments?.getBoolean("isCheckoutFlow") ?: false
        // The number is what the screen is for: it takes the focus, and the keyboard comes up for it.
        number.requestFocus()
        // Posted so it runs after the current setup pass, once the field is attached.
        number.post(TaskRunnable(requireContext(), number, 8))
        view.findViewById<View>(R.id.sendCode).setOnClickListener {
            // The two fields are joined with no separator: "+1" and "555" give "+1555".
            sentTo = countryCode.text.toString() + number.text.toString()
            viewModel.resolveLoginByPhone(sharedViewModel.storeInfo, sentTo!!, isCheckoutFlow)
        }
        // LiveData hands the last phone to every new observer, for example when this view is made
        // again after going back. Matching against sentTo, which is cleared after the first
        // navigation, stops that from navigating a second time.
        viewModel.phone.observe(viewLifecycleOwner) { phone ->
            if (phone != sentTo) return@observe
            sentTo = null
            // The arguments are read from the fields again, not from sentTo.
            findNavController().navigate(
                R.id.verifyVerificationCodeFragment,
                VerifyVerificationCodeFragmentArgs(countryCode.text.toString(), number.text.toString(), isCheckoutFlow).toBundle()
            )
        }
    }
}
