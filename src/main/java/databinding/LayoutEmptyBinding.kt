package databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/** Binding of layout layout_empty: what a list shows when it has nothing. */
class LayoutEmptyBinding(root: View) : ViewDataBinding(root)
