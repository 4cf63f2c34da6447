/*
 * Collects the current, new and confirmation passwords and passes them to the view model, which
 * reports back through two LiveData streams. Field errors arrive as pairs of a TextInputLayout id
 * and a string resource and are shown on the matching fields. Any emission of the submit result
 * navigates up, whatever its value.
 */
package com.elnevik.storefrontapp.ui.userprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import d9.ChangePasswordViewModel
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import base.BaseFragment
import base.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import q7.ChangePasswordFragmentBinding

class ChangePasswordFragment : BaseFragment() {

    private val viewModel: ChangePasswordViewModel by viewModel()
    private lateinit var binding: ChangePasswordFragmentBinding

    override val baseViewModel: BaseViewModel get() = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ChangePasswordFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.uiState = uiStateHolder.uiState

        viewModel.fieldErrors.observe(viewLifecycleOwner) { errors ->
            showFieldErrors(errors)
        }
        viewModel.submitResult.observe(viewLifecycleOwner) {
            findNavController().navigateUp()
        }

        with(binding) {
            save.setOnClickListener { onSaveClicked(it) }
            toolbarLayout.btnBack.setOnClickListener { findNavController().navigateUp() }
        }
    }

    private fun showFieldErrors(errors: ArrayList<Pair<Int, Int>>) {
        binding.run {
            // All three errors are cleared first, so a field fixed since the last attempt loses
            // its old message; ids not found in the layout are skipped.
            currentPassword.error = null
            newPassword.error = null
            confirmPassword.error = null
            // Each pair holds the id of a TextInputLayout and the string resource of its error.
            errors.forEach { (viewId, resId) ->
                root.findViewById<TextInputLayout?>(viewId)?.let { et -> et.error = getString(resId) }
            }
        }
    }

    fun onSaveClicked(view: View) {
        // Values are trimmed, and each is null if its layout has no EditText.
        val currentPassword = binding.currentPassword.editText?.text?.toString()?.trim()
        val newPassword = binding.newPassword.editText?.text?.toString()?.trim()
        val confirmPassword = binding.confirmPassword.editText?.text?.toString()?.trim()
        // A new empty list is made on each click and passed in; the fragment never reads it back
        // and shows errors only from fieldErrors.
        val errors = ArrayList<Pair<Int, Int>>()
        // Launched in viewModelScope, so the call keeps running if the view is destroyed and is
        // cancelled only when the view model is cleared.
        viewModel.viewModelScope.launch {
            viewModel.changePassword(currentPassword, newPassword, confirmPassword, errors)
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
