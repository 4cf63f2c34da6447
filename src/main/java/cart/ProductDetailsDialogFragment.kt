/*
 * Shows a cart item's product name and its choices in a plain dialog with one OK button.
 */
package cart

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.extension.choices
import com.elnevik.storefrontapp.data.basket.models.CartItem

/** The choices made for a cart item. */
class ProductDetailsDialogFragment(item: CartItem? = null) : DialogFragment() {

    init {
        // Kept in arguments because a recreated fragment is built through the no-argument
        // constructor, where item is null, while its arguments are restored.
        if (item != null) arguments = Bundle().apply { putParcelable("item", item) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val item = requireArguments().getParcelable<CartItem>("item")!!
        return AlertDialog.Builder(requireContext())
            .setTitle(item.product?.name)
            .setMessage(item.choices())
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
