package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.makane.superchickenjo.R

/** Binding of layout item_product: a card with a title, a line below it, and a loader. */
class ItemProductBinding(root: View) : ViewDataBinding(root) {
    val name: TextView = root.findViewById(R.id.name)
    val price: TextView = root.findViewById(R.id.price)
    val loading: View = root.findViewById(R.id.loading)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemProductBinding(inflateInternal(inflater, R.layout.item_product, parent, attachToParent))
    }
}
