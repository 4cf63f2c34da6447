package q7

import android.view.View
import androidx.databinding.ViewDataBinding
import com.makane.superchickenjo.R

/** Binding of layout layout_state: a list screen's loader and its empty message. */
class LayoutStateBinding(root: View) : ViewDataBinding(root) {
    val progress: View = root.findViewById(R.id.progress)
    val empty: View = root.findViewById(R.id.empty)
}
