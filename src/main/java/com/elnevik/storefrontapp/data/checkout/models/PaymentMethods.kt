package com.elnevik.storefrontapp.data.checkout.models

import android.os.Parcelable
import app.extension.JsonParcelable

interface PaymentMethodsInterface : Parcelable {
    fun getTitle(): String?
    fun getHasDetails(): Boolean
    fun isSelected(): Boolean
}

data class PaymentMethodsResponse(val methods: List<PaymentMethod>? = null)

/** One way to pay; option says which delivery rules allow it, details what the shopper should know. */
data class PaymentMethod(
    val option: DeliveryRules.PaymentOptionsEnum,
    val name: String? = null,
    val details: String? = null,
    var selected: Boolean = false
) : JsonParcelable(), PaymentMethodsInterface {
    override fun getTitle() = name
    override fun getHasDetails() = !details.isNullOrEmpty()
    override fun isSelected() = selected
    companion object CREATOR : JsonParcelable.Creator<PaymentMethod>(PaymentMethod::class.java)
}
