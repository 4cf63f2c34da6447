/*
 * Holds the profile menu's rows and the store name view. The screen wires the rows to its own
 * actions, and this binding only shows the current store's name.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.elnevik.storefrontapp.data.store.models.Store
import com.makane.superchickenjo.R

/** Binding of layout fragment_user_profile. */
class FragmentUserProfileBinding(root: View) : ViewDataBinding(root) {
    val myAddressBookContainer: View = root.findViewById(R.id.myAddressBookContainer)
    val signout: TextView = root.findViewById(R.id.signout)
    val selectBranch: TextView = root.findViewById(R.id.selectBranch)
    val myPersonalInformation: TextView = root.findViewById(R.id.myPersonalInformation)
    val myOrders: TextView = root.findViewById(R.id.myOrders)
    val imgMenu: View = root.findViewById(R.id.imgMenu)
    private val storeName: TextView = root.findViewById(R.id.storeName)

    var storeInfo: Store? = null
        set(value) {
            field = value
            // A null store clears the name rather than keeping the previous one.
            storeName.text = value?.name
        }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentUserProfileBinding(inflateInternal(inflater, R.layout.fragment_user_profile, parent, attachToParent))
    }
}
