/*
 * Looks up every view of the product-details layout once and offers show methods that view-model
 * observers call as values arrive. Variants become radio buttons tagged with the variant pk, so a
 * later check call can find a button by tag. Custom fields are drawn as controls that write
 * straight into the CustomField objects they were built from, and surcharges recomputes the
 * per-field prices from those objects on every change. The add-to-cart button's enabled state
 * combines two flags kept here, sold-out and disabled, so either update can recompute it.
 */
package com.elnevik.storefrontapp.ui.details

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import app.extension.asPrice
import com.elnevik.storefrontapp.data.product.models.CustomField
import com.elnevik.storefrontapp.data.product.models.EnumCustomFields
import com.elnevik.storefrontapp.data.product.models.Product
import com.makane.superchickenjo.R

/**
 * The views of a product details screen (layout fragment_product_details), shared by the basket's
 * details screen and the fashion product page: plain controls for variants and custom fields.
 */
class ProductDetailsViews(val root: View) {
    val name: TextView = root.findViewById(R.id.name)
    val price: TextView = root.findViewById(R.id.price)
    val outOfStock: View = root.findViewById(R.id.outOfStock)
    val variants: RadioGroup = root.findViewById(R.id.variants)
    val customFields: LinearLayout = root.findViewById(R.id.customFields)
    val quantityRow: View = root.findViewById(R.id.quantityRow)
    val quantity: TextView = root.findViewById(R.id.quantity)
    val minus: View = root.findViewById(R.id.btnMinus)
    val plus: View = root.findViewById(R.id.btnPlus)
    val addToCart: Button = root.findViewById(R.id.addToCart)
    val message: TextView = root.findViewById(R.id.message)

    /**
     * Both flags start false, and the button is enabled only when neither is true, whichever
     * setter ran last. Example: sold out true, then disabled false, leaves the button off.
     */
    private var buttonDisabled = false
    private var soldOut = false

    /** Name and one choice per variant; picking one calls [onSelect]. */
    fun showProduct(product: Product, onSelect: (Product) -> Unit) {
        name.text = product.name
        variants.removeAllViews()
        // Null variant lists and null entries are skipped. The old buttons are removed first, so a
        // new product does not add to the last one.
        product.variants.orEmpty().filterNotNull().forEach { variant ->
            variants.addView(RadioButton(root.context).apply {
                id = View.generateViewId()
                tag = variant.pk
                text = variant.name
                // This is a click listener, so checking a button in checkVariant does not report a
                // selection back.
                setOnClickListener { onSelect(variant) }
            })
        }
    }

    fun checkVariant(variant: Product?) {
        // findViewWithTag returns null for a null tag, so a null variant or an unknown pk changes
        // nothing. Checking a button in the group unchecks the others.
        variants.findViewWithTag<RadioButton>(variant?.pk)?.isChecked = true
    }

    fun showPrice(isEditing: Boolean?, amount: Double?, currency: String?) {
        price.text = amount.asPrice(currency)
        // Only isEditing == true picks the update label; null or false gives the add label.
        addToCart.setText(if (isEditing == true) R.string.update_cart else R.string.add_to_cart)
    }

    fun showOutOfStock(value: Boolean?) {
        soldOut = value == true
        outOfStock.isVisible = soldOut
        addToCart.isEnabled = !buttonDisabled && !soldOut
    }

    fun showButtonDisabled(value: Boolean?) {
        buttonDisabled = value == true
        addToCart.isEnabled = !buttonDisabled && !soldOut
    }

    fun showMessage(text: String?) {
        message.text = text
        // Null and empty text both hide the message.
        message.isVisible = !text.isNullOrEmpty()
    }

    /**
     * A control per field: check boxes for a checkbox field, one choice for other option fields,
     * text otherwise. Each change is written into the field and [onChange] gets what the fields
     * now add to one unit, by field id; what they add as shown is returned.
     */
    fun showCustomFields(fields: List<CustomField>, onChange: (HashMap<String, Double>) -> Unit): HashMap<String, Double> {
        customFields.removeAllViews()
        // Every change recomputes the whole map from all fields, so onChange always gets a full
        // map, not just the field that changed.
        val changed = { onChange(surcharges(fields)) }
        // Fields whose enabled is null are drawn; only enabled == false is skipped. Each field
        // gets a name label, then one control chosen by its options and type.
        fields.filter { it.enabled != false }.forEach { field ->
            customFields.addView(TextView(root.context).apply { text = field.name })
            val options = field.options.orEmpty()
            when {
                // A field with no options is free text, and its EditText is tagged with the field
                // id.
                options.isEmpty() -> customFields.addView(EditText(root.context).apply {
                    tag = field.id
                    setText(field.userValue)
                    // The watcher is added after setText, so the prefilled value does not fire
                    // onChange; typed text is stored as the field's userValue.
                    doAfterTextChanged { field.userValue = it?.toString(); changed() }
                })
                // Checkbox fields allow any number of chosen options, and each box toggles only
                // its own option's isSelected.
                field.enumFieldsType == EnumCustomFields.UI_CHECKBOX -> options.forEach { option ->
                    customFields.addView(CheckBox(root.context).apply {
                        text = option.name
                        isChecked = option.isSelected
                        isEnabled = option.enabled != false
                        // The listener is added after isChecked is set, so the initial state does
                        // not fire onChange.
                        setOnCheckedChangeListener { _, checked -> option.isSelected = checked; changed() }
                    })
                }
                else -> customFields.addView(RadioGroup(root.context).apply {
                    // All other option fields share one RadioGroup, so only one button is on at a
                    // time.
                    options.forEach { option ->
                        addView(RadioButton(root.context).apply {
                            id = View.generateViewId()
                            text = option.name
                            isChecked = option.isSelected
                            isEnabled = option.enabled != false
                            setOnClickListener {
                                // Exactly the clicked option becomes selected, compared by
                                // identity, and all the others in the field are cleared.
                                options.forEach { it.isSelected = it === option }
                                field.userValue = option.name
                                changed()
                            }
                        })
                    }
                })
            }
        }
        // This is the initial map, built from the fields' values before any change; callers store
        // it as their starting price map.
        return surcharges(fields)
    }

    /**
     * Example: an option field with selected options priced 2.0 and null gives 2.0. A text field
     * with flatPrice 1.5 gives 1.5 once its text is non-empty, and 0.0 while it is empty. A null
     * id maps to an empty key, and when keys repeat the last field wins.
     */
    companion object {
        /** What each field adds to one unit: its chosen options' prices, or its flat price once filled. */
        fun surcharges(fields: List<CustomField>) = HashMap(fields.associate { field ->
            field.id.orEmpty() to
                    if (!field.options.isNullOrEmpty()) field.options.filter { it.isSelected }.sumOf { it.price ?: 0.0 }
                    else if (!field.userValue.isNullOrEmpty()) field.flatPrice ?: 0.0 else 0.0
        })
    }
}
