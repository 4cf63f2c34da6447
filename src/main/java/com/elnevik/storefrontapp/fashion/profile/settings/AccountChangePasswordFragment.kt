/*
 * Hosts the change-password screen. onCreateView inflates the binding and passes it the stored
 * locale. onViewCreated then wires two click listeners and observers on the view model's
 * submitResult and fieldErrors streams. Each listener and observer receives this fragment plus an
 * integer that differs per view or per stream, so one class serves several of them.
 */
package com.elnevik.storefrontapp.fashion.profile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import d9.ChangePasswordClickListener
import d9.ChangePasswordObserver
import d9.ChangePasswordViewModel
import base.BaseFragment
import base.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import q7.FragmentAccountChangePasswordBinding

class AccountChangePasswordFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, which the fragment lifecycle always runs before onViewCreated, so
     * the reads in onViewCreated find it set.
     */
    lateinit var viewBinding: FragmentAccountChangePasswordBinding
    val viewModel: ChangePasswordViewModel by viewModel()

    override val baseViewModel: BaseViewModel?
        get() = viewModel


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = FragmentAccountChangePasswordBinding.inflate(inflater, container, false)
        viewBinding.locale = getAppPreferences().getLocale()
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.toolbarLayout.imgIcon.setOnClickListener(ChangePasswordClickListener(this, 0))
        viewBinding.btnSave.setOnClickListener(ChangePasswordClickListener(this, 1))

        viewModel.submitResult.observe(viewLifecycleOwner, ChangePasswordObserver(this, 0))
        viewModel.fieldErrors.observe(viewLifecycleOwner, ChangePasswordObserver(this, 1))
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
