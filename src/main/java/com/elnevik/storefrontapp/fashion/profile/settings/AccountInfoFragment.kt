/*
 * Shows account information. The binding is inflated with the stored locale, and the toolbar icon
 * and the edit button get listeners. An observer on the view model's user stream is registered
 * before loadUser is called.
 */
package com.elnevik.storefrontapp.fashion.profile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import a8.AccountInfoObserver
import d9.AccountInfoClickListener
import d9.AccountInfoViewModel
import base.BaseFragment
import base.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import q7.FragmentAccountInfoBinding

class AccountInfoFragment : BaseFragment() {

    lateinit var viewBinding: FragmentAccountInfoBinding
    val viewModel: AccountInfoViewModel by viewModel()

    /**
     * Hands the Koin-provided view model to BaseFragment through its base type; the delegate
     * resolves it once, so every read returns the same instance.
     */
    override val baseViewModel: BaseViewModel?
        get() = viewModel


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = FragmentAccountInfoBinding.inflate(inflater, container, false)
        // The locale is set on the binding before the root is returned, so it is in place before
        // onViewCreated runs.
        viewBinding.locale = getAppPreferences().getLocale()
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.toolbarLayout.imgIcon.setOnClickListener(AccountInfoClickListener(this, 0))
        viewBinding.btnEdit.setOnClickListener(AccountInfoClickListener(this, 1))
        viewModel.getUserLiveData().observe(viewLifecycleOwner, AccountInfoObserver(this, 6))
        viewModel.loadUser()
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
