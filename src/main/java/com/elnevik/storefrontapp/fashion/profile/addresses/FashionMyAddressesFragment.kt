/*
 * Shows the user's addresses in a paged list, either to open one for editing or, when the
 * selectMode navigation argument is set, to pick one and hand it back. View model LiveData fills
 * the adapter, the scroll listener asks for further pages, and pull-to-refresh restarts the
 * paging. Results from the edit screen come back through this entry's savedStateHandle under
 * "myAddress", "editAddress" and "AddressList", and each of the first two keys is removed after
 * use. A picked address goes to the previous entry's savedStateHandle as "selectedAddress" before
 * popping.
 */
package com.elnevik.storefrontapp.fashion.profile.addresses

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import addresses.AddressAdapter
import addresses.MyAddressesArgs
import addresses.MyAddressesDirections
import base.BaseFragment
import base.BaseListAdapter
import base.BaseViewModel
import com.makane.superchickenjo.R
import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.address.models.EnumAddressMode
import listeners.EndlessScrollListener
import databinding.FashionMyAddressesBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.ui.addresses.AddressViewModel

class FashionMyAddressesFragment : BaseFragment() {
    val viewModel: AddressViewModel by viewModel()
    val adapter: AddressAdapter by inject()
    private lateinit var viewBinding: FashionMyAddressesBinding
    private lateinit var recyclerEndlessScrollListener: EndlessScrollListener
    val args: MyAddressesArgs by navArgs()
    /**
     * Index of the last clicked row, or -1 when there is none; the click handler sets it and the
     * "editAddress" observer uses it to remove the stale row.
     */
    private var selectedPos = -1

    override val baseViewModel: BaseViewModel?
        get() = viewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        viewBinding = DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_fashion_my_addresses,
                container,
                false
        )
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.state = baseViewModel?.state()

        viewBinding.toolbarLayout.setTitle(
                requireActivity().resources.getString(R.string.my_address_fashion)
        )

        val llIcon = viewBinding.toolbarLayout.toolbar.findViewById<View>(R.id.imgIcon)
        llIcon.setOnClickListener { findNavController().popBackStack() }

        // Taken from the current entry, so it receives what screens opened from here write into
        // their previousBackStackEntry before popping back.
        val savedStateHandle = findNavController().currentBackStackEntry?.savedStateHandle

        viewBinding.addressList.adapter = adapter

        val layoutManager = viewBinding.addressList.layoutManager

        // The !! needs the RecyclerView to have a layout manager from its layout; without one this
        // throws a NullPointerException.
        recyclerEndlessScrollListener = object : EndlessScrollListener(layoutManager!!) {
            override fun onLoadMore() {
                viewModel.fetchAddresses(true)
            }
        }
        viewBinding.addressList.addOnScrollListener(recyclerEndlessScrollListener)

        viewBinding.refreshLayout.setOnRefreshListener { viewModel.onRefresh(true) }
        // Start paging over and drop the current items
        viewModel.pagingReset.observe(viewLifecycleOwner) {
            recyclerEndlessScrollListener.resetState()
            adapter.clear()
        }
        // Show the empty view when there are no addresses
        viewModel.emptyState.observe(viewLifecycleOwner) { isEmpty ->
            viewBinding.emptyContainer.root.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
        // Each emission replaces the adapter contents instead of appending, and pushes the same
        // list back into the view model.
        viewModel.addresses.observe(viewLifecycleOwner) { list ->
            adapter.clear()
            viewModel.setAddresses(list)
            adapter.setItems(list)
            viewBinding.emptyContainer.root.visibility =
                    if (list.isEmpty()) View.VISIBLE else View.GONE
        }

        adapter.setOnItemClickListener(
            object : BaseListAdapter.OnItemClickListener {
                override fun onItemClick(view: View, item: Any?, position: Int) {
                    // A null item casts to null and the later safe calls skip it; an item of
                    // another type would throw ClassCastException.
                    val address = item as Address?
                    selectedPos = position

                    if (args.selectMode) {
                        // Keeps at most one item flagged: if row 2 was selected and row 5 is
                        // clicked, row 2 is cleared, row 5 is set and the whole list is redrawn.
                        adapter.items.find { it.isSelected }?.let { it.isSelected = false }
                        address?.isSelected = true
                        adapter.notifyDataSetChanged()
                        val selectedAddress = adapter.items[position]
                        // The chosen address is written to the previous screen's saved state
                        // before popping, so that screen finds it when it resumes.
                        findNavController()
                                .previousBackStackEntry
                                ?.savedStateHandle
                                ?.set("selectedAddress", selectedAddress)
                        findNavController().popBackStack()
                    } else {
                        // Without selectMode, a click opens the editor on that address.
                        navigateToEditAddress(EnumAddressMode.EditAddress, address, false)
                    }
                }
            }
        )

        // Add new address
        viewBinding.addAddressBtn.setOnClickListener {
            navigateToEditAddress(EnumAddressMode.AddAddress, null, false)
        }

        // A newly added address goes to the top of the list. In select mode it also becomes the
        // only selected item and is returned at once.
        savedStateHandle
                ?.getLiveData<Address>("myAddress")
                ?.observe(
                        viewLifecycleOwner,
                        { result ->
                            if (args.selectMode) {
                                viewModel.setPage(0)
                                adapter.items.find { it.isSelected }?.let { it.isSelected = false }
                                result.isSelected = true
                            }
                            viewModel.updateAddress(result)
                            adapter.addItem(result, 0)
                            viewBinding.emptyContainer.root.visibility = View.GONE
                            if (args.selectMode) {
                                findNavController()
                                        .previousBackStackEntry
                                        ?.savedStateHandle
                                        ?.set("selectedAddress", result)
                                findNavController().popBackStack()
                            }
                            // Clears the key after handling, so a later getLiveData for it no
                            // longer carries this address when the view is recreated.
                            readSavedAddress("myAddress")
                        }
                )
        // The edited address replaces the clicked row. The old row at selectedPos is removed and
        // the new one goes to position 0, so edited addresses move to the top.
        savedStateHandle
                ?.getLiveData<Address>("editAddress")
                ?.observe(
                        viewLifecycleOwner,
                        { result ->
                            if (selectedPos != -1) adapter.removeAt(selectedPos)
                            selectedPos = -1
                            viewModel.updateAddress(result)
                            adapter.addItem(result, 0)
                            readSavedAddress("editAddress")
                        }
                )
        savedStateHandle
                ?.getLiveData<List<Address>>("AddressList")
                ?.observe(
                        viewLifecycleOwner,
                        {
                            // A null or empty list leaves the current items and the empty view
                            // unchanged.
                            if (!it.isNullOrEmpty()) {
                                adapter.setItems(it)
                                viewBinding.emptyContainer.root.visibility = View.GONE
                            }
                        }
                )
    }

    override fun setLoading(loading: Boolean) {
        // The adapter's footer shows progress while the next page loads.
        adapter.isFooterLoading = loading
    }
    override fun setRefreshingState(loading: Boolean) {
        // While the pull-to-refresh spinner is showing, this fragment drives it directly;
        // otherwise BaseFragment's handling applies.
        when (viewBinding.refreshLayout.isRefreshing) {
            true -> viewBinding.refreshLayout.isRefreshing = loading
            else -> super.setRefreshingState(loading)
        }
    }
    private fun readSavedAddress(key: String) {
        // Despite its name, this deletes the key from the current entry's saved state. It runs
        // after each "myAddress" and "editAddress" result is handled.
        findNavController().currentBackStackEntry?.savedStateHandle?.remove<Address>(key)
    }

    private fun navigateToEditAddress(
            mode: EnumAddressMode,
            address: Address?,
            selectMode: Boolean
    ) {
        // Both callers pass selectMode false, so the editor is never opened in select mode from
        // here.
        findNavController()
                .navigate(
                        MyAddressesDirections.actionToEditAddress(
                                mode,
                                address,
                                selectMode
                        )
                )
    }
}
