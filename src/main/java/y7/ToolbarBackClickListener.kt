package y7

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/** A toolbar's back icon: leaves [fragment]'s screen. [source] tells which toolbar it serves. */
class ToolbarBackClickListener(private val fragment: Fragment, val source: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.findNavController().navigateUp()
    }
}
