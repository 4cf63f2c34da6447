package addresses

import android.os.Bundle
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import basket.Directions
import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.address.models.EnumAddressMode
import com.makane.superchickenjo.R

/** The arguments of the fashion address list: in select mode a tapped address goes back to the caller. */
data class MyAddressesArgs(val selectMode: Boolean = false) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = MyAddressesArgs(bundle.getBoolean("selectMode"))
    }
}

/** The arguments of the address list: while selecting, the address at defaultAddressPosition starts marked. */
data class AddressArgs(val isSelectingAddress: Boolean = false, val defaultAddressPosition: Int = -1) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = AddressArgs(bundle.getBoolean("isSelectingAddress"), bundle.getInt("defaultAddressPosition", -1))
    }
}

private fun editAddress(mode: EnumAddressMode, address: Address?, selectMode: Boolean, askToDeleteAddress: Boolean): NavDirections =
    Directions(R.id.action_to_edit_address, Bundle().apply {
        putSerializable("mode", mode)
        putParcelable("address", address)
        putBoolean("selectMode", selectMode)
        putBoolean("askToDeleteAddress", askToDeleteAddress)
    })

class MyAddressesDirections private constructor() {
    companion object {
        fun actionToEditAddress(mode: EnumAddressMode, address: Address?, selectMode: Boolean) = editAddress(mode, address, selectMode, false)
    }
}

class AddressDirections private constructor() {
    companion object {
        /** The edit screen; [askToDeleteAddress] offers to delete the address there. */
        fun actionToEditAddress(mode: EnumAddressMode, address: Address?, selectMode: Boolean, askToDeleteAddress: Boolean) =
            editAddress(mode, address, selectMode, askToDeleteAddress)
    }
}
