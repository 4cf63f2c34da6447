package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.makane.superchickenjo.R

/** Binding of layout item_product. */
class ItemProductBinding(root: View) : ViewDataBinding(root) {
    val name: TextView = root.findViewById(R.id.name)
    val price: TextView = root.findViewById(R.id.price)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemProductBinding(inflateInternal(inflater, R.layout.item_product, parent, attachToParent))
    }
}
