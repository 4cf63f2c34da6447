/*
 * Holds the views of one row in the fashion order history and pushes its details text and the
 * track button's visibility into them. inflate builds the row from its layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import com.makane.superchickenjo.R

/** Binding of layout item_fashion_order. */
class FashionOrderItemBinding(root: View) : ViewDataBinding(root) {
    val mainContainer: View = root.findViewById(R.id.mainContainer)
    val reorderBtn: View = root.findViewById(R.id.reorderBtn)
    val trackOrderBtn: View = root.findViewById(R.id.trackOrderBtn)
    private val details: TextView = root.findViewById(R.id.details)

    /**
     * Null and false both hide the track button; only true shows it.
     */
    var showTrackOrder: Boolean? = null
        set(value) { field = value; trackOrderBtn.isVisible = value == true }

    /**
     * The text goes straight into the details view, and null clears it.
     */
    var itemDetails: String? = null
        set(value) { field = value; details.text = value }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FashionOrderItemBinding(inflateInternal(inflater, R.layout.item_fashion_order, parent, attachToParent))
    }
}
