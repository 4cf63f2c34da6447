package com.elnevik.storefrontapp.ui.userprofile.addresses

import addresses.AddressAdapter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.ui.addresses.AddEditAddressViewModel
import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.checkout.models.AddressCity
import com.elnevik.storefrontapp.data.checkout.models.AddressCountry
import com.elnevik.storefrontapp.data.store.models.EnumStoreMode
import com.elnevik.storefrontapp.data.store.models.Store
import com.elnevik.storefrontapp.fashion.FashionAppActivity
import com.makane.superchickenjo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import shopserver.Shop
import testing.StandInTest

class AddressesTest : StandInTest() {
    /**
     * Set by open or by the test itself; every helper below reads it, so none can run before the
     * activity is built.
     */
    private lateinit var activity: FashionAppActivity
    private val addresses get() = server.shop.users.getValue("+962790000001").addresses

    /**
     * The default shown condition waits until the address list has bound its first row. Screens
     * without that list must pass their own condition. The args become the destination's bundle,
     * for example "selectMode" to true.
     */
    private fun open(destination: Int, vararg args: Pair<String, Any?>, shown: () -> Boolean = { row(0) != null }) {
        // Signs in before the activity exists, so the app starts with a session.
        signIn()
        activity = Robolectric.buildActivity(FashionAppActivity::class.java).setup().get()
        activity.navController.navigate(destination, bundleOf(*args))
        waitUntil(shown)
    }

    /**
     * Gives null both when the list is not on screen and when that position has no bound holder
     * yet, so it also serves as a readiness check for waitUntil.
     */
    private fun row(index: Int) = activity.findViewById<RecyclerView>(R.id.addressList)?.findViewHolderForAdapterPosition(index)?.itemView
    /**
     * Each entry is one visible, non-blank TextView's whole text. "x in shown()" therefore needs a
     * view whose text equals x exactly, not one that merely contains it.
     */
    private fun shown() = shownText(activity.window.decorView)
    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
    /**
     * Tapping the field opens a list dialog. The newest dialog is taken to be that AlertDialog,
     * and the item at index is clicked.
     */
    private fun pick(field: Int, index: Int) {
        activity.findViewById<View>(field).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, 0)
    }
    /**
     * Reads the adapter's items rather than the drawn rows, so rows scrolled out of view still
     * count.
     */
    private fun streets() = (activity.findViewById<RecyclerView>(R.id.addressList).adapter as AddressAdapter).items.map { it.addressLine1 }
    private fun openRow(index: Int) {
        row(index)!!.performClick()
        // The list screen has no firstName field, so its appearance marks the edit screen as
        // ready.
        waitUntil { activity.findViewById<View>(R.id.firstName) != null }
    }
    /**
     * Saves by default. Passing deleteBtn leaves the screen by deleting instead. Either way it
     * waits to be back on list with a bound first row.
     */
    private fun back(list: Int, button: Int = R.id.saveBtn) {
        activity.findViewById<View>(button).performClick()
        waitUntil { activity.navController.currentDestination?.id == list && row(0) != null }
    }
    private fun add(list: Int, street: String) {
        activity.findViewById<View>(R.id.addAddressBtn).performClick()
        waitUntil { activity.findViewById<View>(R.id.firstName) != null }
        // These fields, together with the country and city picks, are the ones the view model test
        // below reports as required.
        type(R.id.firstName, "Omar"); type(R.id.lastName, "Saleh"); type(R.id.addressLine1, street); type(R.id.mobile, "790000002")
        pick(R.id.countryET, 0)
        pick(R.id.cityET, 0)
        back(list)
    }

    @Test
    fun listsShowTheShoppersAddresses() {
        // The seeded store is FLAT; the profile's address book entry is for STANDARD stores.
        Store::class.java.getDeclaredField("storeMode").apply { isAccessible = true }.set(server.shop.seed.store, EnumStoreMode.STANDARD)
        // The profile screen has no address list, so the wait is for its address-book entry to be
        // shown.
        open(R.id.userProfileFragment) { activity.findViewById<View>(R.id.myAddressBookContainer)?.isShown == true }
        activity.findViewById<View>(R.id.myAddressBookContainer).performClick()
        waitUntil { row(1) != null }
        // The seeded entries appear as "street, city, country", one per row, in the seed's order.
        assertTrue("12 Rainbow St, Amman, Jordan" in shown() && "4 Palm Rd, Dubai, United Arab Emirates" in shown())
        activity.navController.navigate(R.id.fashionMyAddressesFragment)
        waitUntil { "My addresses" in shown() && row(1) != null }
    }

    @Test
    fun addedAndEditedAddressesGoToTheTop() {
        open(R.id.fashionMyAddressesFragment)
        activity.findViewById<View>(R.id.addAddressBtn).performClick()
        // Waits for both the destination change and the form's views, since the navigation can
        // land before the form is inflated.
        waitUntil { activity.navController.currentDestination?.id == R.id.editAddressFragment && activity.findViewById<View>(R.id.firstName) != null }
        type(R.id.firstName, "Omar"); type(R.id.lastName, "Saleh"); type(R.id.addressLine1, "9 Cedar Ln"); type(R.id.mobile, "790000002")
        pick(R.id.countryET, 0)
        // With country 0 and city 1, the row then reads "..., Irbid, Jordan", as the wait below
        // expects.
        pick(R.id.cityET, 1)
        activity.findViewById<View>(R.id.saveBtn).performClick()
        waitUntil { activity.navController.currentDestination?.id == R.id.fashionMyAddressesFragment && "9 Cedar Ln, Irbid, Jordan" in shown() }
        // The typed local number "790000002" is stored with the chosen country's "+962" prefix.
        assertEquals("9 Cedar Ln" to "+962790000002", addresses[0].addressLine1 to addresses[0].phone)
        // After the add, the rows are 9 Cedar Ln, 12 Rainbow St, 4 Palm Rd, so row 2 is the Dubai
        // address.
        row(2)!!.performClick()
        waitUntil { activity.findViewById<EditText>(R.id.addressLine1)?.text?.toString() == "4 Palm Rd" }
        type(R.id.addressLine1, "5 Palm Rd")
        activity.findViewById<View>(R.id.saveBtn).performClick()
        waitUntil { activity.navController.currentDestination?.id == R.id.fashionMyAddressesFragment && "5 Palm Rd, Dubai, United Arab Emirates" in shown() }
        // The edited address moves above the one just added, ahead of the untouched one.
        assertEquals(listOf("5 Palm Rd", "9 Cedar Ln", "12 Rainbow St"), addresses.map { it.addressLine1 })
    }

    @Test
    fun bothListsKeepShowingWhatTheStandInHolds() {
        signIn()
        activity = Robolectric.buildActivity(FashionAppActivity::class.java).setup().get()
        for (list in listOf(R.id.myAddressesFragment, R.id.fashionMyAddressesFragment)) {
            activity.navController.navigate(list, bundleOf())
            waitUntil { activity.navController.currentDestination?.id == list && row(0) != null }
            add(list, "7 Oak St")
            // Row 0 is now 7 Oak St, so row 1 is the topmost seeded address.
            openRow(1)
            type(R.id.addressLine1, "8 Oak St")
            back(list)
            // Only this list's edit screen offers to delete.
            if (list == R.id.myAddressesFragment) {
                openRow(2)
                back(list, R.id.deleteBtn)
            }
            add(list, "9 Oak St")
            assertEquals(addresses.map { it.addressLine1 }, streets())
        }
    }

    @Test
    fun anEditedAddressKeepsItsCountrysCodeAndItsPhone() {
        open(R.id.fashionMyAddressesFragment)
        // Row 1 is the seeded Dubai address, so the form shows the UAE code.
        openRow(1)
        assertEquals("+971", activity.findViewById<TextView>(R.id.phoneCode).text.toString())
        type(R.id.addressLine1, "5 Palm Rd")
        back(R.id.fashionMyAddressesFragment)
        // The phone field is left alone, so the saved phone must stay the stored "+962790000001"
        // even though "+971" is shown beside it.
        assertEquals("5 Palm Rd" to "+962790000001", addresses[0].addressLine1 to addresses[0].phone)
    }

    @Test
    fun selectModeReturnsTheTappedAddress() {
        open(R.id.fashionMyAddressesFragment, "selectMode" to true)
        // Taken before the tap, because popping the list changes which entry is previous.
        val caller = activity.navController.previousBackStackEntry!!
        row(1)!!.performClick()
        waitUntil { activity.navController.currentDestination?.id == R.id.fashionHomeFragment }
        assertEquals("4 Palm Rd", caller.savedStateHandle.get<Address>("selectedAddress")!!.addressLine1)
    }

    @Test
    fun fieldRulesAndPhoneNormalisation() {
        // A country the store delivers to that has no bundled dialling code.
        val qatar = AddressCountry("QA", "Qatar", listOf(AddressCity("DOH", "Doha")))
        // The field is a val, so reflection adds the country to the seed before signIn and the
        // view model's loads read it.
        Shop.Seed::class.java.getDeclaredField("countries").apply { isAccessible = true }.set(server.shop.seed, server.shop.seed.countries + qatar)
        signIn()
        val viewModel = get<AddEditAddressViewModel>()
        // Saving before both values arrive would validate against an empty country list.
        waitUntil { viewModel.onCountryList.value != null && viewModel.onStoreShopperExperience.value != null }
        // Maps each field's view id to its message string resource, read fresh from the latest
        // validation result.
        val errors = { viewModel.fieldsValidation.value!!.toMap() }
        // A blank " " last name counts as missing, like an empty one. The mobile error is reported
        // against mobileErrorMsg, not the field itself.
        viewModel.saveAddress("", " ", null, "", "", "", "not-an-email", "", "", null, false)
        waitUntil { viewModel.fieldsValidation.value != null }
        assertEquals(
            mapOf(R.id.firstName to R.string.required_field_msg, R.id.lastName to R.string.required_field_msg,
                R.id.addressLine1 to R.string.required_field_msg, R.id.countryET to R.string.required_field_msg,
                R.id.cityET to R.string.required_field_msg, R.id.mobileErrorMsg to R.string.required_field_msg,
                R.id.emailET to R.string.invalid_email),
            errors()
        )
        val jordan = viewModel.onCountryList.value!!.first { it.code == "JO" }
        viewModel.selectCountry(jordan)
        viewModel.setCity(jordan.cities!![0])
        // Switching country clears the Jordanian city. The next save therefore fails on city
        // alone, even though "Amman" is passed as text.
        viewModel.selectCountry(viewModel.onCountryList.value!!.first { it.code == "AE" })
        viewModel.saveAddress("Rana", "Odeh", "1 Main St", "United Arab Emirates", "Amman", "00971500000001", "", "", "", null, false)
        assertEquals(mapOf(R.id.cityET to R.string.required_field_msg), errors())
        viewModel.setCity(viewModel.onCountryList.value!!.first { it.code == "AE" }.cities!![0])
        // "00971 50-000-0001" becomes "+971500000001": the leading 00 turns into +, and the spaces
        // and dashes are dropped.
        viewModel.saveAddress("Rana", "Odeh", "1 Main St", "United Arab Emirates", "Dubai", "00971 50-000-0001", "", "", "", null, false)
        waitUntil { viewModel.myAddress.value != null }
        assertEquals("+971500000001", viewModel.myAddress.value!!.phone)
        viewModel.saveAddress("Rana", "Odeh", "1 Main St", "United Arab Emirates", "Dubai", "500000002", "", "", "", null, false)
        // myAddress still holds the last save's address, so the wait is for the phone to change
        // rather than for the value to be non-null.
        waitUntil { viewModel.myAddress.value!!.phone != "+971500000001" }
        // A bare local number "500000002" gets the selected country's "+971" prefix.
        assertEquals("+971500000002", viewModel.myAddress.value!!.phone)
        viewModel.selectCountry(qatar)
        viewModel.setCity(qatar.cities!![0])
        viewModel.saveAddress("Rana", "Odeh", "1 Main St", "Qatar", "Doha", "55000001", "", "", "", null, false)
        waitUntil { viewModel.myAddress.value!!.phone != "+971500000002" }
        // Qatar brings no code to prefix, so the number is saved as typed.
        assertEquals("55000001", viewModel.myAddress.value!!.phone)
    }
}
