package app.extension

import com.elnevik.storefrontapp.data.basket.models.CartItem

/** The shopper's choices for the item, as "Size: M; Extras: Patch, Pin". */
fun CartItem.choices(): String = customFields.orEmpty().mapNotNull { field ->
    val values = field.value.orEmpty().filter { it.isNotBlank() }
    val shown = field.options?.takeIf { it.isNotEmpty() }?.filter { it.id in values }?.map { it.name } ?: values
    if (shown.isEmpty()) null else "${field.name}: ${shown.joinToString()}"
}.joinToString("; ")
