/*
 * Backs the screen for adding or editing a saved address. On creation it reads a bundled JSON
 * country list for dialling codes, fetches the shipping countries the checkout supports, and loads
 * which fields the store makes mandatory. The UI then passes its choices to selectCountry, setCity
 * or setAddress, which fill the shared appAddress. saveAddress checks the form against appAddress
 * and the mandatory flags, then either publishes per-field errors or sends the built Address to
 * the address data source. Results are published through the exposed LiveData values.
 */
package app.ui.addresses

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.AppContextWrapper
import base.BaseViewModel
import app.extension.MoshiExtensions
import events.MutableLiveEvent
import utils.PhoneNumberFormatter
import app.validation.EmailValidator
import com.makane.superchickenjo.R
import com.elnevik.storefrontapp.data.address.AddressDataSource
import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.auth.models.Country
import com.elnevik.storefrontapp.data.checkout.CheckoutDataSource
import com.elnevik.storefrontapp.data.checkout.models.AddressCity
import com.elnevik.storefrontapp.data.checkout.models.AddressCountry
import com.elnevik.storefrontapp.data.checkout.models.AppAddress
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.elnevik.storefrontapp.data.store.models.EnumStoreTheme
import com.elnevik.storefrontapp.data.store.models.StoreShopperExperience.MandatoryFields
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringWriter

/**
 * The saved Address always takes its country and city codes from appAddress, whatever the country
 * and city text fields hold.
 */
class AddEditAddressViewModel(
    ctx: AppContextWrapper,
    private val addressDataSource: AddressDataSource,
    private val checkoutDataSource: CheckoutDataSource,
    private val storeDataSource: StoreDataSource
) :
    BaseViewModel(ctx) {
    /**
     * Supported country last matched by selectCountryByCode or selectCountry; updateCities reads
     * its cities.
     */
    private var selectedCountry: AddressCountry? = null
    /**
     * Supported shipping countries from the checkout source, filled by fetchSupportedCountries;
     * selectCountryByCode and refreshCountries read from it.
     */
    private val _countriesList = MutableLiveEvent<List<AddressCountry>>()
    val onCountryList: LiveData<List<AddressCountry>> = _countriesList
    /**
     * Second copy of the supported list, filled by refreshCountries.
     */
    private val _onCountries = MutableLiveEvent<List<AddressCountry>>()
    val onCountries: LiveData<List<AddressCountry>> = _onCountries
    private val _onCities = MutableLiveEvent<List<AddressCity>>()
    val onCities: LiveData<List<AddressCity>> = _onCities
    private var appAddress: AppAddress = AppAddress()
    /**
     * Country whose dialling code normalizePhoneNumber prepends; first set from the device locale,
     * then by selectCountry, setAddress or setSelectedCountryCode.
     */
    private val _selectedCountryCode = MutableLiveData<Country>()
    val selectedCountryCode: LiveData<Country> = _selectedCountryCode
    private val countries = MutableLiveData<List<Country>>()
    /**
     * Each pair is a view id and a string resource for the message to show on that view; an empty
     * list after saveAddress means the form passed.
     */
    private val _fieldsValidation = MutableLiveData<ArrayList<Pair<Int, Int>>>()
    val fieldsValidation: LiveData<ArrayList<Pair<Int, Int>>> = _fieldsValidation
    private val _myAddress = MutableLiveData<Address>()
    val myAddress: LiveData<Address> = _myAddress
    private val _addressList = MutableLiveEvent<List<Address>>()
    val addressList: LiveData<List<Address>> = _addressList
    private val _editAddress = MutableLiveData<Address>()
    val editAddress: LiveData<Address> = _editAddress
    /**
     * Says whether email and postcode are required; saveAddress treats a missing value as
     * required.
     */
    private val _onStoreShopperExperience = MutableLiveData<MandatoryFields>()
    val onStoreShopperExperience: LiveData<MandatoryFields> =
        _onStoreShopperExperience
    var currentPhoneNumber: String = ""

    /**
     * Bundled countries after sorting, used to match a supported country code or a locale region
     * against iso; null until the raw JSON parses.
     */
    private var countriesList: List<Country>? = null

    init {
        // Load the bundled country list from the raw resources
        val inputStream: InputStream = getContext().resources.openRawResource(R.raw.countries)
        // Copies the raw resource into a string in 1024-char chunks; read returns -1 at end of
        // stream, and use closes the stream even if reading throws.
        val writer = StringWriter()
        val buffer = CharArray(1024)
        inputStream.use {
            val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
            while (true) {
                val read = reader.read(buffer)
                if (read == -1) break
                writer.write(buffer, 0, read)
            }
        }
        val json = writer.toString()
        // Moshi needs the parameterized List<Country> type to build a list adapter.
        val type = Types.newParameterizedType(List::class.java, Country::class.java)
        val adapter: JsonAdapter<List<Country>> = MoshiExtensions.moshi.adapter(type)
        // If fromJson yields null, countriesList stays null and no dialling code is preselected.
        adapter.fromJson(json)?.sortedWith(CountryMapper(this))
            ?.let {
                countriesList = it
                countries.value = countriesList
                // Launched only after countriesList is set, since selectDeviceCountryCode returns
                // early on a null list.
                viewModelScope.launch {
                    selectDeviceCountryCode(
                        this@AddEditAddressViewModel
                    )
                }
            }
        viewModelScope.launch {
            fetchSupportedCountries()
        }
        // Only a FASHION store's own mandatory-field settings apply; any other theme gets a
        // MandatoryFields built from two true values. A failed request leaves the value unset,
        // which saveAddress also reads as required.
        viewModelScope.launch {
            val result = storeDataSource.getStoreInfo(false)
            if (result is RepoSuccessResponse) {
                val store = result.body?.data
                val theme = store?.storeTheme
                if (theme == EnumStoreTheme.FASHION) {
                    val mandatoryFields = store?.shopperExperience?.mandatoryFields
                    _onStoreShopperExperience.value = mandatoryFields
                } else {
                    _onStoreShopperExperience.value =
                        MandatoryFields(true, true)
                }
            }
        }
    }

    private suspend fun fetchSupportedCountries() {
        showLoading(false)
        val result = checkoutDataSource.getSupportedCountries()
        if (result is RepoSuccessResponse) {
            hideLoading()
            // The response body's data becomes the list behind onCountryList.
            _countriesList.value = result.body.data
        } else if (result is RepoErrorResponse) {
            handleError(result.error, true, null)
        } else {
            hideLoading()
        }
    }

    // Turns a "00" prefix into "+", otherwise prefixes the selected country code when missing
    private fun normalizePhoneNumber(number: String): String {
        // Blank input, including only spaces, maps to an empty string, so no country code is added
        // to an empty number.
        if (number.isBlank())
            return ""

        // Only the else branch trims; with no selected dialling country, orEmpty leaves the
        // trimmed number without a prefix.
        return when {
            number.startsWith("00") -> "+" + number.substring(2)
            // The "00" prefix is rewritten as "+", so "00441234" becomes "+441234"; a number that
            // already starts with a "+" dialing code is kept as is.
            number.startsWith("+") -> number
            else -> selectedCountryCode.value?.countryCode.orEmpty() + number.trim()
        }
    }

    /**
     * The response carries the remaining addresses, which replace the list on addressList; errors
     * go to handleError with false, while the save paths pass true.
     */
    fun deleteAddress(address: Address) {
        viewModelScope.launch {
            showLoading()
            val result = addressDataSource.deleteAddress(address)
            if (result is RepoSuccessResponse) {
                _addressList.value = result.body.data
                hideLoading()
            } else if (result is RepoErrorResponse) {
                handleError(result.error, false)
            } else {
                hideLoading()
            }
        }
    }

    fun selectCountryByCode(code: String) {
        // Null when the supported countries have not loaded or no code matches, and then
        // updateCities does nothing.
        selectedCountry = _countriesList.value?.find { address -> address.code == code }
    }

    fun updateCities() {
        selectedCountry?.let {
            // A country without cities publishes an empty list, so the city choices clear.
            _onCities.value = it.cities ?: ArrayList()
        }
    }

    fun refreshCountries() {
        // An empty or unset copy is refilled from the fetched list; otherwise the same list is
        // assigned again, which still notifies observers because LiveData does not compare values.
        if (_onCountries.value.isNullOrEmpty()) {
            _onCountries.value = _countriesList.value
        } else {
            _onCountries.value = _onCountries.value
        }
    }

    fun saveAddress(
        fName: String?, lName: String?, address: String?, country: String?,
        city: String?, mobile: String?, email: String?,
        address2: String, zipCode: String?, id: Int?, isEdit: Boolean
    ) {
        viewModelScope.launch {
            // Read once when the save starts; a null setting means the field is required.
            val isEmailRequired = _onStoreShopperExperience.value?.email ?: true
            val isPostcodeRequired = _onStoreShopperExperience.value?.postcode ?: true

            // Each save starts with a fresh list. Each failing check below adds to that list and
            // reassigns it, so observers see it grow one check at a time.
            _fieldsValidation.value = ArrayList()

            if (fName.isNullOrBlank()) _fieldsValidation.value = fieldsValidation.value?.apply {
                add(
                    Pair(
                        R.id.firstName,
                        R.string.required_field_msg
                    )
                )
            }

            if (lName.isNullOrBlank()) _fieldsValidation.value = fieldsValidation.value?.apply {
                add(
                    Pair(
                        R.id.lastName,
                        R.string.required_field_msg
                    )
                )
            }

            if (address.isNullOrBlank()) _fieldsValidation.value = fieldsValidation.value?.apply {
                add(
                    Pair(
                        R.id.addressLine1,
                        R.string.required_field_msg
                    )
                )
            }

            // Country and city need both the typed text and a code in appAddress, so typing a name
            // without picking from the list still fails. For example, after selectCountry clears
            // the city, saving fails on cityET until setCity runs.
            if (country.isNullOrBlank() || appAddress.country.isNullOrBlank()) _fieldsValidation.value =
                fieldsValidation.value?.apply {
                    add(
                        Pair(
                            R.id.countryET,
                            R.string.required_field_msg
                        )
                    )
                }

            if (city.isNullOrBlank() || appAddress.city.isNullOrBlank()) _fieldsValidation.value =
                fieldsValidation.value?.apply {
                    add(
                        Pair(
                            R.id.cityET,
                            R.string.required_field_msg
                        )
                    )
                }

            if (mobile.isNullOrBlank()) _fieldsValidation.value = fieldsValidation.value?.apply {
                add(
                    Pair(
                        R.id.mobileErrorMsg,
                        R.string.required_field_msg
                    )
                )
            }

            when {
                // Email is checked once. Blank and required gives the required message, text that
                // EmailValidator rejects gives invalid_email, and blank but optional adds nothing.
                email.isNullOrBlank() && isEmailRequired -> {
                    _fieldsValidation.value = fieldsValidation.value?.apply {
                        add(Pair(R.id.emailET, R.string.required_field_msg))
                    }
                }
                !email.isNullOrBlank() && !EmailValidator.isValid(email) -> {
                    _fieldsValidation.value = fieldsValidation.value?.apply {
                        add(Pair(R.id.emailET, R.string.invalid_email))
                    }
                }
            }

            // This check uses isNullOrEmpty rather than isNullOrBlank, so a zip made only of
            // spaces counts as given.
            if (zipCode.isNullOrEmpty() && isPostcodeRequired) _fieldsValidation.value =
                fieldsValidation.value?.apply {
                    add(
                        Pair(
                            R.id.zipCodeET,
                            R.string.required_field_msg
                        )
                    )
                }

            // Only a form with no errors is sent.
            if (_fieldsValidation.value.isNullOrEmpty()) {
                // PhoneNumberFormatter runs before normalizePhoneNumber, so the "00" and "+"
                // checks see the formatted text.
                val formattedMobile = mobile?.let { PhoneNumberFormatter.format(it) }
                val phone = formattedMobile?.let { normalizePhoneNumber(it) }
                // Inside this constructor call, address still names the parameter holding the
                // typed street line, because the new local is not in scope until its declaration
                // ends.
                val address = Address(
                    appAddress.city,
                    appAddress.country,
                    email,
                    address,
                    address2,
                    fName,
                    lName,
                    zipCode,
                    phone,
                    id
                )
                // isEdit chooses editAddress, whose result goes to editAddress, or addAddress,
                // whose result goes to myAddress.
                if (isEdit) {
                    viewModelScope.launch {
                        submitEditedAddress(this@AddEditAddressViewModel, address)
                    }
                } else {

                    viewModelScope.launch {
                        submitNewAddress(this@AddEditAddressViewModel, address)
                    }
                }
            }
        }
    }

    fun selectCountry(selectedCountry: AddressCountry) {
        _onCities.value = selectedCountry.cities ?: ArrayList()
        this.selectedCountry = selectedCountry
        // Links the supported country to the bundled list where code equals iso, so the dialling
        // code follows the shipping country; no match sets null.
        _selectedCountryCode.value = countriesList?.find { it.iso == selectedCountry.code }
        appAddress.country = selectedCountry.code
        appAddress.countryFullName = selectedCountry.name
        // The old city belongs to the previous country, so it is cleared and must be chosen again
        // before saving.
        appAddress.city = ""
        appAddress.cityFullName = ""
    }

    fun setSelectedCountryCode(country: Country) {
        _selectedCountryCode.value = country
    }

    fun setAddress(address: Address?) {
        // Prefills appAddress from an existing address for editing, and a null address clears all
        // four fields. The dialling country changes only when a bundled iso matches.
        appAddress.country = address?.countryCode
        appAddress.countryFullName = address?.countryName
        appAddress.city = address?.cityCode
        appAddress.cityFullName = address?.cityName
        countriesList?.find { it.iso == address?.countryCode }?.let { _selectedCountryCode.value = it }
    }

    fun setCity(city: AddressCity) {
        appAddress.city = city.code
        appAddress.cityFullName = city.name
    }

    /** Picks the dialling code of the device's country, or the first country's. */
    private suspend fun selectDeviceCountryCode(viewModel: AddEditAddressViewModel) {
        val list = viewModel.countriesList ?: return
        // Takes the region of the first configured locale; for example, a device set to en-GB
        // gives "GB", which is compared with each iso.
        val deviceCountry = viewModel.getContext().resources.configuration.locales[0].country
        (list.firstOrNull { it.iso == deviceCountry } ?: list.firstOrNull())?.let { viewModel.setSelectedCountryCode(it) }
    }

    /** Stores the new address; the stored one (with its id) is published for the list. */
    private suspend fun submitNewAddress(viewModel: AddEditAddressViewModel, address: Address) {
        // On success, myAddress gets the address returned in the response, not the one that was
        // sent.
        viewModel.showLoading()
        when (val result = viewModel.addressDataSource.addAddress(address)) {
            is RepoSuccessResponse -> {
                viewModel.hideLoading()
                viewModel._myAddress.value = result.body.data
            }
            is RepoErrorResponse -> viewModel.handleError(result.error, true)
        }
    }

    /** Stores the edited address; the stored one is published for the list. */
    private suspend fun submitEditedAddress(viewModel: AddEditAddressViewModel, address: Address) {
        // On success, editAddress gets the address returned in the response, not the one that was
        // sent.
        viewModel.showLoading()
        when (val result = viewModel.addressDataSource.editAddress(address)) {
            is RepoSuccessResponse -> {
                viewModel.hideLoading()
                viewModel._editAddress.value = result.body.data
            }
            is RepoErrorResponse -> viewModel.handleError(result.error, true)
        }
    }
}
