/*
 * Runs the delivery step of checkout for a logged-in user. It loads delivery methods through
 * DeliveryMethodViewModel, lists them in the injected adapter and sends clicks back to the view
 * model. The view model's selected-method LiveData then drives handleDeliveryMethod, which stores
 * the choice in the current back stack entry and either shows a SelectDateFragment child or clears
 * the container. The address list returns its result through the same back stack entry's saved
 * state under "ADDRESS_DATA". handleValidationErrors is public and can be called from outside to
 * switch the binding between error and content.
 */
package com.elnevik.storefrontapp.ui.checkout.standard.deliveryMethod.loggedInUser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.fragment.findNavController
import app.extension.asPrice
import checkout.BookTimeCallback
import checkout.DeliveryMethodViewModel
import checkout.PickUpCallback
import com.makane.superchickenjo.R
import com.elnevik.storefrontapp.data.checkout.models.AppAddress
import com.elnevik.storefrontapp.data.checkout.models.DeliveryMethodInterface
import com.elnevik.storefrontapp.data.checkout.models.InStore
import com.elnevik.storefrontapp.data.checkout.models.ShippingRateResponse
import com.elnevik.storefrontapp.data.checkout.models.StoreDelivery
import com.elnevik.storefrontapp.data.checkout.models.StorePickup
import com.elnevik.storefrontapp.data.checkout.models.StoreVisit
import com.elnevik.storefrontapp.data.remote.ValidationException
import base.BaseFragment
import base.BaseListAdapter
import base.BaseViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import databinding.FragmentStandardLoggedInUserDeliveryMethodBinding
import deliverymethod.DeliveryMethodAdapter
import deliverymethod.SelectDateFragment

class StandardLoggedInUserDeliveryMethodFragment : BaseFragment() {
    private lateinit var myBinding: FragmentStandardLoggedInUserDeliveryMethodBinding
    /**
     * Hands BaseFragment the same lazily created instance that this fragment observes.
     */
    override val baseViewModel: BaseViewModel get() = viewModel
    private val viewModel: DeliveryMethodViewModel by viewModel()
    private val adapter: DeliveryMethodAdapter by inject()
    /**
     * Holds the date-picker child for StoreVisit or StorePickup, or null for methods that need no
     * date. Its tag decides whether a new child is created or the current one is updated.
     */
    private var fragment: Fragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        myBinding = FragmentStandardLoggedInUserDeliveryMethodBinding.inflate(
            inflater,
            container,
            false
        )

        return myBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout binds to the activity-wide checkout view model from activityViewModel, not to
        // the local delivery view model.
        myBinding.viewModel = activityViewModel.checkoutViewModel
        myBinding.recyclerOptions.adapter = adapter
        // The fetch starts before the observers are added. LiveData hands its latest value to an
        // observer when it is added, so an early result still arrives.
        viewModel.fetchDeliveryMethods()
        // Other screens write their results into this entry, and it is null when the back stack
        // has no current entry.
        val savedStateHandle = findNavController().currentBackStackEntry?.savedStateHandle
        // The pair carries the chosen address first and, optionally, a ShippingRateResponse
        // second.
        savedStateHandle?.getLiveData<Pair<AppAddress?, Any?>>("ADDRESS_DATA")?.observe(
            viewLifecycleOwner,
            Observer {
                handleAddress(it)
            }
        )
        adapter.setOnItemClickListener(object : BaseListAdapter.OnItemClickListener {            override fun onItemClick(view: View, item: Any?, position: Int) {
            // The click only forwards the item. The UI changes later through the
            // selectedDeliveryMethod observer.
            viewModel.selectDeliveryMethod(item as DeliveryMethodInterface)
        }
        })
        myBinding.layoutTitle.setOnClickListener { toggleExpanded(it) }
        // The address comes back from the address list to the checkout, which hands it on with its rate.
        myBinding.chooseAddress.setOnClickListener {
            findNavController().navigate(R.id.myAddressesFragment, bundleOf("isSelectingAddress" to true))
        }
        viewModel.deliveryMethods.observe(
            viewLifecycleOwner,
            Observer { handleDeliveryMethods(savedStateHandle, it) }
        )
        viewModel.selectedDeliveryMethod.observe(
            viewLifecycleOwner,
            Observer {
                handleDeliveryMethod(it)
            }
        )
    }

    fun handleValidationErrors(validationErrors: HashMap<ValidationException.EnumFormValidation, String>?) {
        // An error is shown for a delivery method error, a delivery time error or an address
        // error. Otherwise only the error flag is cleared and showContent keeps its value.
        if (validationErrors?.containsKey(ValidationException.EnumFormValidation.DELIVERY_METHOD) == true || validationErrors?.containsKey(
                ValidationException.EnumFormValidation.DELIVERY_TIME
            ) == true || ValidationException.EnumFormValidation.getAddressErrorMsg(
                validationErrors
            ) != null
        ) {
            myBinding.showContent = false
            myBinding.showError = true
        } else {
            myBinding.showError = false
        }
        // The delivery method message wins over the address message. For example, a map holding
        // only DELIVERY_TIME sets showError but leaves errorMessage null, and that time message
        // goes to the child below instead.
        myBinding.errorMessage = validationErrors?.get(ValidationException.EnumFormValidation.DELIVERY_METHOD)
            ?: ValidationException.EnumFormValidation.getAddressErrorMsg(validationErrors)
        myBinding.executePendingBindings()
        // This local shadows the field and looks up whatever child was committed under the
        // "SelectDateFragment" tag.
        val fragment =
            childFragmentManager.findFragmentByTag("SelectDateFragment")
        fragment?.let {
            (it as SelectDateFragment).timeError =
                validationErrors?.get(ValidationException.EnumFormValidation.DELIVERY_TIME)
        }
    }

    private fun handleAddress(address: Pair<AppAddress?, Any?>?) {
        // The rate line is added only when the second value is a ShippingRateResponse, giving a
        // newline, the rate's name and its price formatted in its currency.
        val rate = (address?.second as? ShippingRateResponse)?.let { "\n${it.name} ${it.price.asPrice(it.currency)}" }.orEmpty()
        myBinding.address.text = address?.first?.let { "${it.cityFullName}, ${it.countryFullName}$rate" } ?: getString(R.string.no_address)
        // A null address hides nothing; it only changes the text to the no-address string.
        if (address?.first != null) {
            myBinding.showContent = true
        }
    }

    override fun setLoading(isLoading: Boolean) {
        myBinding.showLoading = isLoading
    }

    private fun handleDeliveryMethods(
        savedStateHandle: SavedStateHandle?,
        deliveryMethods: List<DeliveryMethodInterface>?
    ) {
        myBinding.showEmpty = deliveryMethods.isNullOrEmpty()
        // The null-or-empty result is also written to the shared back stack entry, so readers of
        // that entry can tell that no method is available.
        savedStateHandle?.set(DELIVERY_METHOD_UNAVAILABLE, deliveryMethods.isNullOrEmpty())
        adapter.clear()
        adapter.setItems(deliveryMethods!!)
    }

    private fun toggleExpanded(view: View) {
        // A null expanded state counts as collapsed, so the first tap expands the section.
        myBinding.isExpanded = !(myBinding.isExpanded ?: false)
    }

    private fun handleDeliveryMethod(deliveryMethod: DeliveryMethodInterface) {
        val navController = findNavController()
        val backStackEntry = navController.currentBackStackEntry
        // Anything reading the current back stack entry, such as the checkout flow, gets the
        // latest selection under DELIVERY_METHOD_DATA.
        backStackEntry?.savedStateHandle?.set(DELIVERY_METHOD_DATA, deliveryMethod)
        myBinding.titleTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        // The address picker is shown only for home delivery.
        myBinding.addressSection.isVisible = deliveryMethod is StoreDelivery
        // Branches without a date picker set this tag to empty.
        var fragmentTAG: String = "SelectDateFragment"
        when (deliveryMethod) {
            is StoreDelivery -> {
                // Nulling the field means no transaction is committed below, and the container's
                // views are cleared directly.
                fragment = null
                myBinding.showContent = true
                myBinding.showError = false

                myBinding.fragmentSelectedContainer.removeAllViews()
                fragmentTAG = ""
            }
            is StoreVisit -> {
                // A child that is already committed with this tag is updated in place with the new
                // type and schedule, and keeps the callback it was given first.
                if (fragment?.tag != "SelectDateFragment") {
                    fragment = SelectDateFragment.newInstance(
                        "TYPE_BOOK_TIME",
                        deliveryMethod.schedule,
                        deliveryMethod.earliest
                    )
                    (fragment as SelectDateFragment).callback =
                        BookTimeCallback(this@StandardLoggedInUserDeliveryMethodFragment)
                } else {
                    (fragment as SelectDateFragment).updateSchedule("TYPE_BOOK_TIME", deliveryMethod.schedule, deliveryMethod.earliest)
                }

            }
            is StorePickup -> {
                if (fragment?.tag != "SelectDateFragment") {
                    fragment = SelectDateFragment.newInstance(
                        "TYPE_PICK_UP",
                        deliveryMethod.schedule,
                        deliveryMethod.earliest
                    )
                    (fragment as SelectDateFragment).callback =
                        PickUpCallback(this@StandardLoggedInUserDeliveryMethodFragment)
                } else {
                    (fragment as SelectDateFragment).updateSchedule("TYPE_PICK_UP", deliveryMethod.schedule, deliveryMethod.earliest)
                }
            }
            is InStore -> {
                // Like StoreDelivery, this branch needs no date, so the content is shown and any
                // earlier error is cleared.
                fragment = null
                myBinding.fragmentSelectedContainer.removeAllViews()

                myBinding.showContent = true
                myBinding.showError = false
                fragmentTAG = ""
            }
            else -> {
                fragmentTAG = ""
            }
        }
        // Runs only when a date child exists. The child, new or reused, replaces the container's
        // content under its tag, and the transaction is added to the child back stack.
        fragment?.let {
            childFragmentManager.beginTransaction()
                .replace(R.id.fragmentSelectedContainer, it, fragmentTAG)
                .addToBackStack(null)
                .commit()
        }
    }

    companion object {
        /**
         * Saved-state key for the selected delivery method.
         */
        const val DELIVERY_METHOD_DATA = "DELIVERY_METHOD_DATA"
        /**
         * Saved-state key for the flag telling whether the method list came back null or empty.
         */
        const val DELIVERY_METHOD_UNAVAILABLE = "DELIVERY_METHOD_UNAVAILABLE"
    }
}
