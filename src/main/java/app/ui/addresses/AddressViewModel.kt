package app.ui.addresses

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import addresses.AddressDirections
import base.AppContextWrapper
import base.BaseViewModel
import com.elnevik.storefrontapp.data.address.AddressDataSource
import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.address.models.EnumAddressMode
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import events.MutableLiveEvent
import kotlinx.coroutines.launch

/** The shopper's addresses, page by page, for both address lists; in select mode one is marked. */
class AddressViewModel(
    appContextWrapper: AppContextWrapper,
    private val addressDataSource: AddressDataSource
) : BaseViewModel(appContextWrapper) {

    private var marker: Int? = null
    private var loaded = mutableListOf<Address>()
    private var selectedPosition = -1

    /** True while the list picks an address for another screen. */
    var isSelectAddressEnabled = false

    private val _addresses = MutableLiveData<List<Address>>()

    /** The addresses loaded so far, every page. */
    val addresses: LiveData<List<Address>> = _addresses

    private val _pagingReset = MutableLiveEvent<Boolean>()

    /** Fires when the list starts over from its first page. */
    val pagingReset: LiveData<Boolean> = _pagingReset

    /** Whether there is no address to pick from. */
    val addressPicked: LiveData<Boolean> = Transformations.map(_addresses) { it.isEmpty() }

    init {
        fetchAddresses()
    }

    /** The first page, or with [isAppend] the next one while there is one. */
    fun fetchAddresses(isAppend: Boolean = false) {
        if (isAppend && marker == null) return
        if (!isAppend) {
            marker = null
            // Only a list already shown starts over; the first load has nothing to reset.
            if (_addresses.value != null) _pagingReset.value = true
        }
        viewModelScope.launch {
            showLoading(isFooter = isAppend)
            when (val result = addressDataSource.getAddresses(PAGE_SIZE, marker)) {
                is RepoSuccessResponse -> {
                    hideLoading()
                    marker = result.body.data.marker
                    val page = result.body.data.data.orEmpty()
                    loaded = (if (isAppend) loaded + page else page).toMutableList()
                    emptyState.value = loaded.isEmpty()
                    _addresses.value = loaded
                }
                is RepoErrorResponse -> handleError(result.error, isAppend)
            }
        }
    }

    /** Pull to refresh: the list from its first page. */
    fun onRefresh(force: Boolean) = fetchAddresses(isAppend = !force)

    fun setAddresses(list: List<Address>) {
        loaded = list.toMutableList()
        // A list handed in (what a delete left) becomes the one that shows.
        if (list != _addresses.value) _addresses.postValue(loaded)
    }

    /** Where paging goes on from: page [page] of PAGE_SIZE addresses. */
    fun setPage(page: Int) {
        marker = page * PAGE_SIZE
    }

    /** [address] as saved: it replaces the one with its id, or joins at the top. */
    fun updateAddress(address: Address) {
        loaded.removeAll { it.id == address.id }
        loaded.add(0, address)
        emptyState.value = false
        // Posted, so the list reaches the screens after their own row changes for this address.
        _addresses.postValue(loaded)
    }

    fun selectDefaultAddress(address: Address) = updateAddress(address)

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /** Keeps [list] as loaded; in select mode the address at the selected position is marked. */
    fun setSelectedAddress(list: List<Address>) {
        setAddresses(list)
        if (isSelectAddressEnabled) list.forEachIndexed { index, address -> address.isSelected = index == selectedPosition }
    }

    fun navigateToPreviousScreen() = navigateBack()

    fun navigateToEditAddress(mode: EnumAddressMode, askToDeleteAddress: Boolean) =
        navigate(AddressDirections.actionToEditAddress(mode, null, isSelectAddressEnabled, askToDeleteAddress))

    companion object {
        const val PAGE_SIZE = 10
    }
}
