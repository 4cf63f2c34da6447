/*
 * Shows a paged list of the user's addresses and lets the user either edit one or, when opened for
 * picking, send the chosen address back to the previous screen. Data comes from the view model's
 * LiveData and from three keys on this destination's SavedStateHandle, which other screens fill
 * when they return here. Each handler removes its key once it has used the value. The adapter
 * holds the list, with a picked or edited address placed at index zero. All observers and
 * listeners are wired in onViewCreated, after the binding exists.
 */
package com.elnevik.storefrontapp.ui.userprofile.addresses

import addresses.AddressAdapter
import addresses.AddressArgs
import addresses.AddressDirections
import app.ui.addresses.AddressViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import base.BaseListAdapter
import base.BaseViewModel
import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.address.models.EnumAddressMode
import databinding.FragmentMyAddressesBinding
import listeners.EndlessScrollListener
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MyAddressesFragment : BaseFragment() {
    private val viewModel: AddressViewModel by viewModel()
    private lateinit var recyclerEndlessScrollListener: EndlessScrollListener
    private lateinit var binding: FragmentMyAddressesBinding
    private val adapter: AddressAdapter by inject()
    private val args: AddressArgs by navArgs()
    /**
     * Row index of the last clicked address. onAddressEdited removes this row and then sets it to
     * -1, so a second edit result that arrives without a new click removes nothing.
     */
    private var selectedPos: Int = DEFAULT_INDEX
    private fun onEmptyStateChanged(isEmpty: Boolean) {
        binding.emptyContainer.root.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    /**
     * Runs when another screen stores an address under "myAddress". The address is made the
     * default and inserted at the top. In picking mode it is also written to the previous entry
     * under "selectedAddress" and this screen is popped. The "myAddress" key is cleared last.
     */
    private fun onAddressPicked(item: Address) {
        if (args.isSelectingAddress) {
            viewModel.setSelectedPosition(DEFAULT_INDEX)
            // Clears the flag on the previously selected row, so only one address in the list
            // carries isSelected.
            adapter.items.find { it.isSelected }?.isSelected = false
            item.isSelected = true
        }
        viewModel.selectDefaultAddress(item)
        adapter.addItem(item, DEFAULT_INDEX)
        binding.emptyContainer.root.visibility = View.GONE
        if (args.isSelectingAddress) {
            // Hand the chosen address back to the screen that asked for it
            findNavController().previousBackStackEntry?.savedStateHandle?.set(
                "selectedAddress",
                item
            )
            findNavController().popBackStack()
        }
        readSavedAddress("myAddress")

    }

    /**
     * Used both for view model results and for a list returned under "AddressList". The adapter is
     * cleared first, so the new list replaces the old rows. An empty list shows the empty-state
     * view. The "AddressList" key is removed once the list is applied.
     */
    private fun onAddressListLoaded(addresses: List<Address>) {
        adapter.clear()
        viewModel.setSelectedAddress(addresses)
        adapter.setItems(addresses)
        binding.emptyContainer.root.visibility = if (addresses.isEmpty()) View.VISIBLE else View.GONE
        findNavController().currentBackStackEntry?.savedStateHandle?.remove<List<Address>>("AddressList")
    }

    private fun onPagingReset(isLoading: Boolean) {
        // Resets the endless-scroll page state and empties the list, so the next load starts again
        // from the first page.
        recyclerEndlessScrollListener.resetState()
        adapter.clear()
    }
    /**
     * Replaces the clicked row with the edited address: the old row is removed from selectedPos
     * and the new one is inserted at index 0 as the default.
     */
    private fun onAddressEdited(address: Address) {
        if (selectedPos != -1)
            adapter.removeAt(selectedPos)
        selectedPos = -1
        viewModel.selectDefaultAddress(address)
        adapter.addItem(address, DEFAULT_INDEX)
        readSavedAddress("editAddress")
    }
    /**
     * Despite its name, this only removes the value stored under name from the current entry's
     * SavedStateHandle, so a later observer of that key does not get the same value again.
     */
    fun readSavedAddress(name: String) {
        findNavController().currentBackStackEntry?.savedStateHandle?.remove<Address>(name)
    }

    /**
     * Gives BaseFragment access to this screen's view model.
     */
    override val baseViewModel: BaseViewModel? get() = viewModel


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMyAddressesBinding.inflate(inflater, container, false)
        binding.shopifyCustomization = themeManager.shopifyCustomization
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.addressList.adapter = adapter
        binding.toolbarLayout.btnBack.setOnClickListener {
            viewModel.navigateToPreviousScreen()
        }
        if (args.isSelectingAddress) {
            // Preselects the row whose position the caller passed in through the navigation
            // arguments.
            viewModel.setSelectedPosition(args.defaultAddressPosition)
            adapter.notifySelectedAddress()
            viewModel.isSelectAddressEnabled = true

        }
        // The RecyclerView must already have a layout manager at this point; the !! throws if it
        // does not.
        recyclerEndlessScrollListener = AddressScrollListener(binding.addressList.layoutManager!!)
        binding.addressList.addOnScrollListener(recyclerEndlessScrollListener)
            binding.refreshLayout.setOnRefreshListener {
                viewModel.fetchAddresses()
            }

        viewModel.addresses.observe(viewLifecycleOwner, ::onAddressListLoaded)
        viewModel.pagingReset.observe(viewLifecycleOwner, ::onPagingReset)
        viewModel.addressPicked.observe(viewLifecycleOwner, ::onEmptyStateChanged)
        binding.addAddressBtn.setOnClickListener {
            viewModel.navigateToEditAddress(mode = EnumAddressMode.AddAddress, askToDeleteAddress = false)
        }
        // Results that other screens leave on this entry's SavedStateHandle are delivered here.
        // Because they are observed with viewLifecycleOwner, they arrive only while the view
        // exists.
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<Address>("myAddress")
            ?.observe(
                viewLifecycleOwner,
                ::onAddressPicked
            )
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<List<Address>>("AddressList")
            ?.observe(
                viewLifecycleOwner,
                ::onAddressListLoaded
            )
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<Address>("editAddress")
            ?.observe(
                viewLifecycleOwner,
                ::onAddressEdited
            )
        adapter.setOnItemClickListener(object : BaseListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, item: Any?, position: Int) {
                val selectedAddress = item as Address?
                selectedPos = position
                if(args.isSelectingAddress) {
                    adapter.items.find { it.isSelected }?.isSelected = false
                    selectedAddress?.isSelected = true
                    adapter.notifyDataSetChanged()
                    // The returned address is read back from the adapter by the clicked position,
                    // after its selection flag has been updated.
                    val address = adapter.items[position]
                    findNavController().previousBackStackEntry?.savedStateHandle?.set("selectedAddress",address)
                    findNavController().popBackStack()
                }
                else{
                    // Outside picking mode, a tap opens the edit screen in EditAddress mode for
                    // the tapped address.
                    findNavController().navigate(
                        AddressDirections.actionToEditAddress(
                            EnumAddressMode.EditAddress, selectedAddress, false, true
                        )
                    )
                }
            }
        })

    }
    inner class AddressScrollListener(layoutManager: RecyclerView.LayoutManager?) : EndlessScrollListener(layoutManager!!) {
        override fun onLoadMore() {
            // Fetches the next page and appends it to the existing rows instead of replacing them.
            viewModel.fetchAddresses(isAppend = true)
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun showRefreshing(isShow: Boolean) {
        // While a pull-to-refresh is running, drive its spinner instead of the base loader
        binding.refreshLayout.takeIf { it.isRefreshing }?.let {
            it.isRefreshing = isShow
        } ?: super.showRefreshing(isShow)
    }

    override fun setFooterLoading(isLoading: Boolean) {
        // Shows or hides the loading row at the end of the list while another page is being
        // fetched.
        adapter.isFooterLoading = isLoading
    }

}
