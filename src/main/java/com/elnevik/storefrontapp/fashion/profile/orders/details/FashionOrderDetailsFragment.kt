/*
 * Shows one past order as formatted text inside a scroll view built in code, with no layout file.
 */
package com.elnevik.storefrontapp.fashion.profile.orders.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import base.BaseFragment
import com.elnevik.storefrontapp.data.ordershistory.models.OrderHistoryItem
import common.OrderItemFormatter

/** One past order ("orderItem"), with its items. */
class FashionOrderDetailsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The argument is required: a missing "orderItem" throws here, before any view exists.
        val order = requireArguments().getParcelable<OrderHistoryItem>("orderItem")!!
        return ScrollView(requireContext()).apply {
            addView(TextView(context).apply {
                // setPadding takes pixels, so the inset's physical size varies with screen
                // density.
                setPadding(48, 48, 48, 48)
                text = OrderItemFormatter.OrderItemFormatterBuilder().format(order, context, true)
            })
        }
    }
}
