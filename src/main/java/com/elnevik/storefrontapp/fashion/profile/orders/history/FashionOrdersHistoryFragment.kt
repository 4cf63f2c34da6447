/*
 * Shows a paged list of past fashion orders and handles taps on each row to open its details,
 * reorder it or track its shipment. onCreateView must run first because it inflates viewBinding,
 * which onViewCreated then uses to set up the toolbar, the list adapter, two view model observers
 * and an endless-scroll listener. Row clicks reach one listener, which picks an action from the
 * clicked view's id. Both paging and refresh go through viewModel.fetchOrderHistory: true asks for
 * the next page, false reloads.
 */
package com.elnevik.storefrontapp.fashion.profile.orders.history

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import fashion.orders.FashionOrderHistoryAdapter
import fashion.orders.FashionOrderHistoryViewModel
import fashion.orders.FashionOrdersHistoryFragmentDirections
import fashion.orders.FashionOrdersObserver
import fashion.orders.ReorderDialogListener
import com.makane.superchickenjo.R
import com.elnevik.storefrontapp.data.ordershistory.models.OrderHistoryItem
import listeners.EndlessScrollListener
import dialogs.ConfirmDialog
import base.BaseFragment
import base.BaseListAdapter
import base.BaseViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import q7.FragmentFashionOrdersBinding
import shopbycategory.OrderStatusAdapter
import y7.ToolbarBackClickListener

class FashionOrdersHistoryFragment : BaseFragment() {

    /**
     * Set only in onCreateView, so any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: FragmentFashionOrdersBinding

    private val orderStatusAdapter by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<OrderStatusAdapter>() }
    private lateinit var recyclerEndlessScrollListener: EndlessScrollListener
    val viewModel: FashionOrderHistoryViewModel by viewModel()
    /**
     * The base class reaches the view model only through this getter, so it works on the same
     * instance this fragment observes.
     */
    override val baseViewModel: BaseViewModel
        get() = viewModel
    /**
     * Resolved from the Koin scope on first access, which is when it is attached to the list in
     * onViewCreated.
     */
    val orderListAdapter: FashionOrderHistoryAdapter by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = FragmentFashionOrdersBinding.inflate(inflater, container, false)

        bindLayoutState(viewBinding.layoutState)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.state = sharedState.getState()
        //Navigation Bar
        viewBinding.toolbarLayout.setTitle(
            requireActivity().resources.getString(
                R.string.my_orders
            )
        )
        viewBinding.toolbarLayout.root.findViewById<View>(R.id.imgIcon)
            .setOnClickListener(ToolbarBackClickListener(this, 20))


        viewBinding.ordersList.adapter = orderListAdapter
        // Both observers are the same class, told apart only by the second argument. Both are tied
        // to viewLifecycleOwner, so they stop when the view is destroyed rather than the fragment.
        viewModel.listFashionOrdersHistoryItems.observe(
            viewLifecycleOwner,
            FashionOrdersObserver(
                this, 0
            )
        )
        viewModel.messageEvent.observe(
            viewLifecycleOwner,
            FashionOrdersObserver(
                this, 1
            )
        )


        // The list must already have a layout manager, for example from the layout file; otherwise
        // this throws.
        val layoutManager = viewBinding.ordersList.layoutManager!!
        recyclerEndlessScrollListener = OrdersScrollListener(layoutManager)
        viewBinding.ordersList.addOnScrollListener(recyclerEndlessScrollListener)

        orderListAdapter.setOnItemClickListener(object :
            BaseListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, item: Any?, position: Int) {
                // The item is cast as nullable, so a null item makes the details and reorder
                // branches do nothing.
                val orderHistoryItem = item as OrderHistoryItem?
                when (view.id) {
                    R.id.mainContainer -> {
                        if (orderHistoryItem != null) {
                            findNavController().navigate(
                                FashionOrdersHistoryFragmentDirections.actionFashionOrdersHistoryToFashionOrderDetails(
                                    orderHistoryItem
                                )
                            )
                        }
                    }
                    R.id.reorderBtn -> {
                        // When confirmation is needed, ReorderDialogListener receives the item and
                        // the fragment and acts on the user's choice. Otherwise the order is
                        // reordered at once with false.
                        if (viewModel.shouldConfirmReorder()) {
                            val dialog = ConfirmDialog.newInstance(
                                getString(R.string.reorder_popup_message),
                                null,
                                R.string.yes_keep_them,
                                R.string.remove_them_from_basket,
                                R.drawable.ic_cart,
                                true,
                                true
                            )
                            dialog.setListener(
                                ReorderDialogListener(orderHistoryItem, this@FashionOrdersHistoryFragment)
                            )
                            dialog.show(childFragmentManager, "FashionGenericDialog")
                        } else {
                            orderHistoryItem?.let { viewModel.reorder(it, false) }
                        }
                    }
                    R.id.trackOrderBtn -> {
                        // Only the first shipment's tracking URL is used. With no item, no
                        // shipments or no URL, this returns from onItemClick and nothing opens.
                        val url = orderHistoryItem?.shipments?.firstOrNull()?.trackingUrl ?: return
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        // Hands the URL to whichever app handles ACTION_VIEW for it.
                        startActivity(intent)

                    }


                }
            }

        })
    }

    override fun onRefresh() {
        // Passes false, the same flag meaning as below but for a reload instead of the next page.
        viewModel.fetchOrderHistory(false)

    }

    /**
     * An inner class, so it can reach the fragment's viewModel when the list scrolls near its end.
     */
    inner class OrdersScrollListener(lnManager: RecyclerView.LayoutManager) :
        EndlessScrollListener(lnManager) {
        override fun onLoadMore() {
            // Passes true to ask for the next page, appended to what is already shown.
            viewModel.fetchOrderHistory(true)

        }

    }
}
