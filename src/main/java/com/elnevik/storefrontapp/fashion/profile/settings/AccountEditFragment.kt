/*
 * Hosts the account edit screen. The binding is inflated with the stored locale. onViewCreated
 * then attaches three click listeners and four observers, on the view model's user, save result,
 * error and phone country streams, and finally asks the view model to load the user. Each listener
 * and observer gets this fragment and an integer that differs per view or per stream.
 */
package com.elnevik.storefrontapp.fashion.profile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import d9.AccountEditClickListener
import d9.AccountEditObserver
import d9.AccountEditViewModel
import base.BaseFragment
import base.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import q7.FragmentAccountEditBinding

class AccountEditFragment : BaseFragment() {

    lateinit var viewBinding: FragmentAccountEditBinding
    val viewModel: AccountEditViewModel by viewModel()

    override val baseViewModel: BaseViewModel?
        get() = viewModel


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = FragmentAccountEditBinding.inflate(inflater, container, false)
        viewBinding.locale = getAppPreferences().getLocale()
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.toolbarLayout.imgIcon.setOnClickListener(AccountEditClickListener(this, 0))
        // Scoping to viewLifecycleOwner rather than the fragment removes each observer when the
        // view is destroyed, so a recreated view does not collect duplicate observers.
        viewModel.getUserLiveData().observe(viewLifecycleOwner, AccountEditObserver(this, 0))
        viewBinding.btnSave.setOnClickListener(AccountEditClickListener(this, 1))
        viewModel.getSaveResult().observe(viewLifecycleOwner, AccountEditObserver(this, 1))
        viewModel.getErrorLiveData().observe(viewLifecycleOwner, AccountEditObserver(this, 2))
        viewBinding.txtPhoneCountry.setOnClickListener(AccountEditClickListener(this, 2))
        viewModel.getPhoneCountryLiveData().observe(viewLifecycleOwner, AccountEditObserver(this, 3))
        viewModel.loadUser()
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
