package q7

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.makane.superchickenjo.R

/** Binding of layout layout_fashion_toolbar: a screen's own toolbar, with a back icon and a title. */
class LayoutFashionToolbarBinding(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root as Toolbar
    val imgIcon: ImageView = root.findViewById(R.id.imgIcon)
    private val title: TextView = root.findViewById(R.id.title)

    fun setTitle(text: String?) {
        title.text = text
    }
}
