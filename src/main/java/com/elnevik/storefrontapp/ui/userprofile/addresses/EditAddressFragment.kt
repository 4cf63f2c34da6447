/*
 * Fills the address form from the "address" argument on first creation, lets the user pick a
 * country and a city from the view model's lists through simple dialogs, and sends the form's text
 * to the view model on save. Validation errors come back as pairs of view id and string resource,
 * and are drawn on the matching views. Each result stream (saved, edited, or the list left after a
 * delete) is handed to the previous screen's saved state before popping back.
 */
package com.elnevik.storefrontapp.ui.userprofile.addresses

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import app.ui.addresses.AddEditAddressViewModel
import base.BaseFragment
import base.BaseViewModel
import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.address.models.EnumAddressMode
import com.makane.superchickenjo.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Adds ("mode" AddAddress) or edits ("address") an address; the saved one goes back to the list
 * under "myAddress" or "editAddress", and the list left after a delete under "AddressList".
 */
class EditAddressFragment : BaseFragment() {

    private val viewModel: AddEditAddressViewModel by viewModel()
    override val baseViewModel: BaseViewModel get() = viewModel

    /**
     * The order matters: this list pairs by position with the address values filled in
     * onViewCreated.
     */
    private val fields = listOf(R.id.firstName, R.id.lastName, R.id.addressLine1, R.id.addressLine2, R.id.countryET, R.id.cityET, R.id.mobile, R.id.emailET, R.id.zipCodeET)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_edit_address, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val edited = requireArguments().getParcelable<Address>("address")
        // Editing needs both the EditAddress mode and an address; either one alone gives isEdit
        // false.
        val isEdit = requireArguments().getSerializable("mode") == EnumAddressMode.EditAddress && edited != null
        val field = { id: Int -> view.findViewById<EditText>(id) }
        // This runs only on first creation: after recreation the fields restore their own text,
        // which filling would overwrite.
        if (savedInstanceState == null && edited != null) {
            listOf(edited.firstName, edited.lastName, edited.addressLine1, edited.addressLine2, edited.countryName, edited.cityName, edited.phone, edited.email, edited.zipCode)
                .zip(fields).forEach { (value, id) -> field(id).setText(value) }
            viewModel.setAddress(edited)
        }
        viewModel.onCountryList.observe(viewLifecycleOwner) {
            // When countries arrive, the edited address's country code is selected and its cities
            // are requested. With no code, or no edited address, nothing is selected.
            edited?.countryCode?.let { code -> viewModel.selectCountryByCode(code); viewModel.updateCities() }
        }
        // The dialing code shown follows the selected country, and a null value clears it.
        viewModel.selectedCountryCode.observe(viewLifecycleOwner) { view.findViewById<TextView>(R.id.phoneCode).text = it?.countryCode }
        field(R.id.countryET).setOnClickListener {
            val countries = viewModel.onCountryList.value.orEmpty()
            pick(countries.map { it.name }) { index ->
                viewModel.selectCountry(countries[index])
                field(R.id.countryET).setText(countries[index].name)
                // The city text is cleared because the old city belongs to the previous country.
                field(R.id.cityET).text.clear()
            }
        }
        field(R.id.cityET).setOnClickListener {
            // Uses the current city list; an empty or not-yet-loaded list opens a dialog with no
            // items.
            val cities = viewModel.onCities.value.orEmpty()
            pick(cities.map { it.name }) { index ->
                viewModel.setCity(cities[index])
                field(R.id.cityET).setText(cities[index].name)
            }
        }
        viewModel.fieldsValidation.observe(viewLifecycleOwner) { errors ->
            fields.forEach { field(it).error = null }
            view.findViewById<TextView>(R.id.mobileErrorMsg).isVisible = false
            // EditText is checked before the general TextView case because an EditText is also a
            // TextView. An id with no matching view gives null and is skipped.
            errors.forEach { (id, message) ->
                when (val target = view.findViewById<TextView>(id)) {
                    is EditText -> target.error = getString(message)
                    else -> target?.apply { setText(message); isVisible = true }
                }
            }
        }
        viewModel.myAddress.observe(viewLifecycleOwner) { back("myAddress", it) }
        viewModel.editAddress.observe(viewLifecycleOwner) { back("editAddress", it) }
        viewModel.addressList.observe(viewLifecycleOwner) { back("AddressList", it) }
        view.findViewById<View>(R.id.saveBtn).setOnClickListener {
            val text = { id: Int -> field(id).text.toString() }
            // The arguments follow saveAddress's order, which differs from the fields list: the
            // country comes before addressLine2. edited?.id is null when adding.
            viewModel.saveAddress(
                text(R.id.firstName), text(R.id.lastName), text(R.id.addressLine1), text(R.id.countryET), text(R.id.cityET),
                text(R.id.mobile), text(R.id.emailET), text(R.id.addressLine2), text(R.id.zipCodeET), edited?.id, isEdit
            )
        }
        view.findViewById<View>(R.id.deleteBtn).apply {
            // The button is shown only when editing and the caller asked for delete. edited!!
            // below holds because isEdit needs a non-null edited, and a hidden button takes no
            // clicks.
            isVisible = isEdit && requireArguments().getBoolean("askToDeleteAddress")
            setOnClickListener { viewModel.deleteAddress(edited!!) }
        }
    }

    private fun pick(names: List<String?>, onPick: (Int) -> Unit) {
        // Null names show as empty entries. The index passed back is the position in [names],
        // which matches the list the caller indexes.
        AlertDialog.Builder(requireContext()).setItems(names.map { it.orEmpty() }.toTypedArray()) { _, index -> onPick(index) }.show()
    }

    /** Hands [result] to the list under [key] and goes back to it. */
    private fun back(key: String, result: Any) {
        // The result is set before popping, so the previous screen sees it when it is shown again.
        // With no previous entry the result is dropped, and the pop still runs.
        findNavController().previousBackStackEntry?.savedStateHandle?.set(key, result)
        findNavController().popBackStack()
    }
}
