package q7

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.makane.superchickenjo.R

/** Binding of layout layout_toolbar: a screen's own header, with a back button and a title. */
class LayoutToolbarBinding(root: View) : ViewDataBinding(root) {
    val btnBack: View = root.findViewById(R.id.btnBack)
    val title: TextView = root.findViewById(R.id.title)
}
