/*
 * Shows an order-note field for checkout that starts expanded. onCreateView inflates the
 * data-binding layout. onViewCreated wires it: typed text goes into the shared view-model state,
 * the title row toggles the isExpanded flag, and a touch listener lets a focused note scroll by
 * itself. showNoteError turns validation results into a binding flag.
 */
package com.elnevik.storefrontapp.ui.checkout.flat.deliveryMethod

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import base.BaseFragment
import com.makane.superchickenjo.R
import com.elnevik.storefrontapp.data.remote.ValidationException.EnumFormValidation
import databinding.FragmentPlaceOrderNoteBinding
import extensions.debounce
import extensions.textChanges

class PlaceOrderNotesFragment : BaseFragment() {

    companion object {
        const val PLACE_ORDER_NOTE = "note"
    }

    private lateinit var binding: FragmentPlaceOrderNoteBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit and is set only here, so onViewCreated and showNoteError must not
        // run before onCreateView.
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_place_order_note, container, false
        )

        // Inflate the layout for this fragment
        return binding.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewModel = viewModelHolder.viewModelState
        binding.isExpanded = true

        // Text changes pass through debounce(200L) and are observed for the view's lifetime only,
        // and each value that arrives is stored as the note.
        binding.note.textChanges()
            .debounce(200L)
            .observe(viewLifecycleOwner, {
                viewModelHolder.viewModelState.updatePlaceOrderNote(it.toString())
            })

        binding.layoutTitle.setOnClickListener {
            toggleNotesExpanded(it)
        }

        // For limiting scrolling when scrolling inside EditText
        binding.note.setOnTouchListener { v, event ->
            if (binding.note.hasFocus()) {
                // While the field has focus, the parent may not intercept touches, so drags scroll
                // the note instead of the page. A scroll action gives control back to the parent
                // and is consumed.
                v?.parent?.requestDisallowInterceptTouchEvent(true)
                when (event?.action) {
                    MotionEvent.ACTION_SCROLL -> {
                        v?.parent?.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
            // Returning false leaves every other event to the EditText's normal handling.
            return@setOnTouchListener false
        }
    }

    private fun toggleNotesExpanded(view: View) {
        // A null flag counts as collapsed, so toggling from null gives true.
        binding.isExpanded = !(binding.isExpanded ?: false)
    }

    fun showNoteError(
        map: HashMap<EnumFormValidation, String>?
    ) {
        // The flag is true when NOTE_TOO_LONG is present, false when it is absent, and null when
        // map is null.
        binding.noteError =
            map?.containsKey(EnumFormValidation.NOTE_TOO_LONG)
    }

}
