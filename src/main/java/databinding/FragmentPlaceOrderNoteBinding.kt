/*
 * Holds the checkout's order-note section for both of its layouts, which share view ids. It
 * prefills the note from the checkout view model and maps the expanded and error flags onto
 * visibility.
 */
package databinding

import android.view.View
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import app.checkout.CheckoutSharedViewModel
import com.makane.superchickenjo.R

/** Binding of layouts fragment_place_order_note and fragment_place_order_note_standard. */
open class FragmentPlaceOrderNoteBinding(root: View) : ViewDataBinding(root) {
    val layoutTitle: View = root.findViewById(R.id.layoutTitle)
    val note: EditText = root.findViewById(R.id.note)
    private val error: View = root.findViewById(R.id.noteError)

    /** The checkout the note belongs to: the note it keeps fills the field. */
    var viewModel: CheckoutSharedViewModel? = null
        set(value) {
            field = value
            // Only an empty field is filled, so setting the model again does not overwrite what
            // the shopper typed.
            value?.placeOrderNote()?.let { if (note.text.isEmpty()) note.setText(it) }
        }

    var isExpanded: Boolean? = null
        set(value) { field = value; note.isVisible = value == true }

    var noteError: Boolean? = null
        set(value) { field = value; error.isVisible = value == true }
}

/**
 * Adds nothing; it gives the standard layout its own type over the same views.
 */
class FragmentPlaceOrderNoteStandardBinding(root: View) : FragmentPlaceOrderNoteBinding(root)
