/*
 * Checks that IssueMessage survives a Parcel round trip. For the Moshi adapters of IssueMessage
 * and RefreshCartRequest, it checks which adapter Moshi picks, JSON round trips, skipping of
 * unknown fields and explicit nulls, and which key RefreshCartRequest reads.
 */
package com.elnevik.storefrontapp.data.basket.models

import android.os.Parcel
import app.extension.MoshiExtensions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IssueMessageTest {
    private val issueAdapter = MoshiExtensions.moshi.adapter(IssueMessage::class.java)
    private val cartAdapter = MoshiExtensions.moshi.adapter(RefreshCartRequest::class.java)

    @Test
    fun parcelRoundTrip() {
        val parcel = Parcel.obtain()
        IssueMessage(mutableListOf("a", "b"), "k").writeToParcel(parcel, 0)
        // The parcel must be rewound to its start before createFromParcel reads back what was
        // written.
        parcel.setDataPosition(0)
        assertEquals(IssueMessage(mutableListOf("a", "b"), "k"), IssueMessage.createFromParcel(parcel))
    }

    @Test
    fun adaptersRoundTripAndSkipUnknownFields() {
        // The generated-style adapters are the ones Moshi picks for these classes.
        assertEquals("GeneratedJsonAdapter(IssueMessage).nullSafe()", issueAdapter.toString())
        val message = IssueMessage(mutableListOf("price changed"), "sku-1")
        assertEquals(message, issueAdapter.fromJson(issueAdapter.toJson(message)))
        // The unknown extra field, with its nested array and object, is skipped, and an explicit
        // null for issues stays null.
        assertEquals(IssueMessage(null, "k"), issueAdapter.fromJson("""{"extra":[1,{"a":2}],"issues":null,"key":"k"}"""))
        assertEquals("""{"id":"c1"}""", cartAdapter.toJson(RefreshCartRequest("c1")))
        // Only the id key maps to the value. A cartId key in the input is ignored, and toJson
        // writes id alone.
        assertEquals(RefreshCartRequest("c9"), cartAdapter.fromJson("""{"cartId":"x","id":"c9"}"""))
    }
}
