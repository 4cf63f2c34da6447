/*
 * Shows the same order-note input as the expanded variant, but with its own layout, and it starts
 * collapsed. The view is inflated in onCreateView and wired in onViewCreated. Typed text flows
 * into the shared view-model state, the title row toggles visibility, and a touch listener keeps
 * scrolling inside the focused field. showNoteError maps validation results to a binding flag.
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
import databinding.FragmentPlaceOrderNoteStandardBinding
import extensions.debounce
import extensions.textChanges

class PlaceOrderNotesStandardFragment : BaseFragment() {

    companion object {
        const val PLACE_ORDER_NOTE = "note"
    }

    private lateinit var binding: FragmentPlaceOrderNoteStandardBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit and is assigned only here, so no other member may touch it before
        // onCreateView.
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_place_order_note_standard, container, false
        )

        // Inflate the layout for this fragment
        return binding.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewModel = viewModelHolder.viewModelState
        // This variant opens collapsed, and the user expands it from the title row.
        binding.isExpanded = false

        // Only the values that get through debounce(200L) reach the observer, which lives as long
        // as the view and saves each one as the note.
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
                // A focused note keeps its touches from the scrolling parent, so dragging moves
                // the text. ACTION_SCROLL hands the gesture back to the parent and is consumed.
                v?.parent?.requestDisallowInterceptTouchEvent(true)
                when (event?.action) {
                    MotionEvent.ACTION_SCROLL -> {
                        v?.parent?.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
            return@setOnTouchListener false
        }
    }

    private fun toggleNotesExpanded(view: View) {
        // null is treated as collapsed, so the first toggle from null expands.
        binding.isExpanded = !(binding.isExpanded ?: false)
    }

    fun showNoteError(
        map: HashMap<EnumFormValidation, String>?
    ) {
        // The flag is true if NOTE_TOO_LONG is in the map, false if it is not, and null for a null
        // map.
        binding.noteError =
            map?.containsKey(EnumFormValidation.NOTE_TOO_LONG)
    }

}
