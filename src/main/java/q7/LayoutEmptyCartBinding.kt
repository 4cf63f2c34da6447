/*
 * Wraps the empty-cart layout and exposes only its message text.
 */
package q7

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.makane.superchickenjo.R

/** Binding of layout layout_empty_cart. */
class LayoutEmptyCartBinding(root: View) : ViewDataBinding(root) {
    val txtEmptyCart: TextView = root.findViewById(R.id.txtEmptyCart)
}
