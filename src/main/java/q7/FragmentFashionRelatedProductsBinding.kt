/*
 * Wraps the related-products screen, holding its title and product list, and fills the title from
 * the store config.
 */
package q7

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import base.AppSettings
import com.makane.superchickenjo.R

/** Binding of layout fragment_fashion_related_products. */
class FragmentFashionRelatedProductsBinding(root: View) : ViewDataBinding(root) {
    val title: TextView = root.findViewById(R.id.title)
    val productsRecyclerView: RecyclerView = root.findViewById(R.id.productsRecyclerView)

    /** The store the products come from, named in the title. */
    fun setConfig(config: AppSettings.Config?) {
        // A null config or a null store name fills the string's placeholder with nothing, so the
        // title still shows.
        title.text = root.context.getString(R.string.more_from_store, config?.storeName ?: "")
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentFashionRelatedProductsBinding(inflateInternal(inflater, R.layout.fragment_fashion_related_products, parent, attachToParent))
    }
}
