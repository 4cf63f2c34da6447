/*
 * Shows the user profile screen. It inflates a data-binding layout, fills it with store info and
 * hides or shows the address book entry by store mode. It wires LiveData observers and click
 * listeners from the shared ProfileObserver and ProfileClickListener classes, and an integer index
 * picks each one's behaviour. On resume and on refresh it launches coroutine blocks in the view
 * model's scope. The companion helpers let those outside classes update the private binding.
 */
package com.elnevik.storefrontapp.ui.userprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.viewModelScope
import profile.LoadProfileBlock
import profile.ProfileClickListener
import profile.ProfileObserver
import profile.RefreshBranchBlock
import profile.UserProfileViewModel
import com.makane.superchickenjo.R
import com.elnevik.storefrontapp.data.auth.models.UserProfile
import com.elnevik.storefrontapp.data.store.models.EnumStoreMode
import kotlinx.coroutines.launch
import app.data.Widget
import base.BaseFragment
import base.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import databinding.FragmentUserProfileBinding

class UserProfileFragment : BaseFragment(), Widget.Listener {

    private val viewModel: UserProfileViewModel by viewModel()
    /**
     * Assigned in onCreateView; onViewCreated and both companion helpers read it, so they may only
     * run after the view is inflated.
     */
    private lateinit var binding: FragmentUserProfileBinding

    override fun onRefresh() {
        // launch returns at once, so loadData runs without waiting for LoadProfileBlock to finish.
        viewModel.viewModelScope.launch(block = LoadProfileBlock(viewModel))
        loadData()
    }

    override val baseViewModel: BaseViewModel? get() = viewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentUserProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so branch data is reloaded whenever the screen
        // returns to the foreground.
        viewModel.viewModelScope.launch(block = RefreshBranchBlock(viewModel))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.storeInfo = storeConfig().storeInfo()
        // Any other mode hits the empty else branch and keeps the visibility set in the layout.
        when (storeConfig().storeMode()) {
            EnumStoreMode.STANDARD -> {
                binding.myAddressBookContainer.visibility = View.VISIBLE
            }
            EnumStoreMode.FLAT -> {
                binding.myAddressBookContainer.visibility = View.GONE
            }
            else -> {}
        }
        // Observer and click handler behaviour is selected by the index argument
        viewModel.selectedBranch().observe(viewLifecycleOwner, ProfileObserver(this,0))
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed even
        // if the fragment lives on.
        viewModel.storeBranches().observe(viewLifecycleOwner, ProfileObserver(this, 1))
        viewModel.orders().observe(viewLifecycleOwner, ProfileObserver(this, 2))
        binding.signout.setOnClickListener(ProfileClickListener(this, 1))
        binding.selectBranch.setOnClickListener(ProfileClickListener(this, 2))
        binding.myPersonalInformation.setOnClickListener(ProfileClickListener(this, 3))
        binding.myOrders.setOnClickListener(ProfileClickListener(this, 4))
        binding.imgMenu.setOnClickListener(ProfileClickListener(this, 5))
        viewModel.profile().observe(viewLifecycleOwner, ProfileObserver(this, 3))
        viewModel.personalInfo().observe(viewLifecycleOwner, ProfileObserver(this, 4))
        binding.myAddressBookContainer.setOnClickListener(ProfileClickListener(this, 0))
    }

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun showSelectedBranch(fragment: UserProfileFragment, branchName: String?) {
            // For example, null or "" shows the select_branch string, while "Main" shows "Main".
            if (!branchName.isNullOrEmpty()) {
                fragment.binding.selectBranch.text = branchName
            } else {
                fragment.binding.selectBranch.text = fragment.getString(R.string.select_branch)
            }
        }

        @JvmStatic
        fun showProfileContent(fragment: UserProfileFragment, profile: UserProfile?) {
            // Makes the whole layout visible whatever profile holds, null included.
            fragment.binding.root.visibility = View.VISIBLE
        }
    }
}
