/*
 * Shows the confirmation step from CheckoutConfirmationViewModel's state and events, and builds
 * controls for the order's custom fields from OrderCustomFieldsViewModel. Field edits go to the
 * fields' view model; its onRefresh redraws the controls and its onValidationResult fills the
 * error line under each field. Placing the order validates the fields, schedules their save,
 * creates the order and saves; the completion event then returns to the home screen.
 */
package com.elnevik.storefrontapp.fashion.checkout.confirm

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.extension.asPrice
import base.BaseFragment
import base.BaseViewModel
import checkout.confirm.CheckoutConfirmationViewModel
import com.elnevik.storefrontapp.data.product.models.CustomField
import com.elnevik.storefrontapp.data.product.models.EnumCustomFields
import com.google.android.material.snackbar.Snackbar
import com.makane.superchickenjo.R
import kotlinx.coroutines.launch
import order.customfields.OrderCustomFieldsViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar

/**
 * The confirmation step: the bag, the priced order, the order's own fields, a coupon, and the
 * button that places the order.
 */
class CheckoutConfirmFragment : BaseFragment() {

    private val viewModel: CheckoutConfirmationViewModel by viewModel()
    /**
     * A separate view model for the order fields; it and the confirmation view model meet only in
     * the place-order click.
     */
    private val customFields: OrderCustomFieldsViewModel by viewModel()
    override val baseViewModel: BaseViewModel get() = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_checkout_confirm, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets a text view and hides it when the value is null or empty, so each optional line
        // disappears instead of showing blank.
        val text = { id: Int, value: String? -> view.findViewById<TextView>(id).apply { this.text = value; isVisible = !value.isNullOrEmpty() } }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // collect never returns, so each flow gets its own child coroutine; collected one
            // after another, only the first would ever run.
            launch {
                viewModel.uiState.collect { state ->
                    text(R.id.totals, state.cart?.run {
                        // All four amounts are formatted in the cart's currency, in the order the
                        // order_totals string takes them.
                        getString(R.string.order_totals, subtotal.asPrice(currency), shipping.asPrice(currency), discount.asPrice(currency), total.asPrice(currency))
                    })
                    text(R.id.staticPages, state.staticPages?.joinToString("\n") { it.title.orEmpty() })
                    text(R.id.couponError, state.couponCodeErrorMsg)
                    text(R.id.orderError, state.orderErrorMsg)
                    // The issues of every cart error are flattened into one list, one per line; a
                    // null list hides the view.
                    text(R.id.cartIssues, state.cartErrorResponse?.flatMap { it.issues.orEmpty() }?.joinToString("\n"))
                    // The button is disabled while a request runs, so a second tap cannot start
                    // another.
                    view.findViewById<View>(R.id.placeOrder).isEnabled = !state.isLoading
                }
            }
            launch { viewModel.toastMsgBehavior.collect { Snackbar.make(view, it, Snackbar.LENGTH_LONG).show() } }
            launch { viewModel.completeBehavior.collect { onOrderPlaced() } }
        }
        // Every keystroke passes the current code, and an emptied box passes an empty string.
        view.findViewById<EditText>(R.id.couponCode).doAfterTextChanged { viewModel.onCouponCode(it?.toString()) }
        // onRefresh delivers the full field list, and the container is rebuilt from it each time.
        customFields.onRefresh.observe(viewLifecycleOwner) { showCustomFields(view.findViewById(R.id.customFields), it) }
        // errors is keyed by field id, and each error line is found by the tag that
        // showCustomFields gave it; a field with no entry gets null, and its line is hidden.
        customFields.onValidationResult.observe(viewLifecycleOwner) { errors ->
            customFields.onRefresh.value.orEmpty().forEach { field ->
                view.findViewWithTag<TextView>("error-${field.id}")?.apply { this.text = errors[field.id]; isVisible = !this.text.isNullOrEmpty() }
            }
        }
        view.findViewById<View>(R.id.placeOrder).setOnClickListener {
            // The order is priced again with the fields as they are now, then placed.
            if (customFields.validate(false)) {
                customFields.scheduleSave(false)
                viewModel.createOrder()
                viewModel.save()
            }
        }
    }

    /** A control per order field; each change goes through the fields' view model. */
    private fun showCustomFields(container: LinearLayout, fields: List<CustomField>) {
        // Removing the old views first keeps a redraw from stacking a second copy of every
        // control.
        container.removeAllViews()
        // A null enabled counts as enabled; only false hides a field.
        fields.filter { it.enabled != false }.forEach { field ->
            container.addView(TextView(context).apply { text = field.name })
            val options = field.options.orEmpty()
            // Branches are tried in order, so a date field gets a date picker whatever its
            // options, and any other field without options is free text: a checkbox-type field
            // with no options gets an EditText.
            when {
                field.enumFieldsType == EnumCustomFields.UI_DATE -> container.addView(Button(context).apply {
                    text = field.userValue ?: getString(R.string.pick_date)
                    setOnClickListener {
                        val today = Calendar.getInstance()
                        // DatePickerDialog and Calendar both count months from 0, so month passes
                        // straight through. set keeps the current time of day, which the stored
                        // millis then carry.
                        DatePickerDialog(context, { _, year, month, day ->
                            customFields.setDateValue(field, Calendar.getInstance().apply { set(year, month, day) }.timeInMillis)
                        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show()
                    }
                })
                options.isEmpty() -> container.addView(EditText(context).apply {
                    setText(field.userValue)
                    // The typed text is written straight into the field before the save is
                    // scheduled.
                    doAfterTextChanged { field.userValue = it?.toString(); customFields.scheduleSave(true) }
                })
                field.enumFieldsType == EnumCustomFields.UI_CHECKBOX -> options.forEach { option ->
                    container.addView(CheckBox(context).apply {
                        text = option.name
                        isChecked = option.isSelected
                        // Checkboxes allow several options, and each change is reported with its
                        // checked state.
                        setOnCheckedChangeListener { _, checked -> customFields.selectOption(field, option, checked) }
                    })
                }
                else -> options.forEach { option ->
                    container.addView(RadioButton(context).apply {
                        text = option.name
                        isChecked = option.isSelected
                        // These radio buttons sit directly in the LinearLayout, not in a
                        // RadioGroup, so they do not uncheck each other; the single choice is left
                        // to selectSingleOption.
                        setOnClickListener { customFields.selectSingleOption(field, option) }
                    })
                }
            }
            // Hidden until onValidationResult fills it; the tag is how that observer finds it.
            container.addView(TextView(context).apply { tag = "error-${field.id}"; setTextColor(resources.getColor(R.color.accent, null)); isVisible = false })
        }
    }

    /** The order is the shopper's newest now, and the cart is empty: back to the start. */
    private fun onOrderPlaced() {
        // The snackbar attaches to the activity's navHost, because this fragment's view goes away
        // with the pop below.
        Snackbar.make(requireActivity().findViewById(R.id.navHost), R.string.order_placed, Snackbar.LENGTH_LONG).show()
        // Pops back to fashionHomeFragment and keeps it on the stack; if it is not on the back
        // stack, nothing is popped.
        findNavController().popBackStack(R.id.fashionHomeFragment, false)
    }
}
