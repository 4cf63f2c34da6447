/*
 * Backs a product detail screen: loads a product, computes its shown total, restores variant and
 * custom-field choices, validates them and sends the product to the cart, publishing results
 * through LiveData and one-shot events. initialize keeps the cart item being edited, if any, and
 * calls loadParentProduct, whose coroutine sets pk and quantity, prefills fields, publishes prices
 * and the product, and records a fingerprint of the field values. selectVariant joins that load
 * job before changing pk. updateButtonState compares the current fingerprint with the recorded
 * one. addToCart validates, then gets or creates the branch cart and posts the request.
 */
package fashion.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.AppContextWrapper
import base.BaseViewModel
import com.elnevik.storefrontapp.data.ads.AdBanner
import com.elnevik.storefrontapp.data.ads.AdsBannerDataSource
import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.basket.models.AddToCartRequest
import com.elnevik.storefrontapp.data.basket.models.CustomFieldsRequest
import com.elnevik.storefrontapp.data.product.ProductDataSource
import com.elnevik.storefrontapp.data.product.models.CustomField
import com.elnevik.storefrontapp.data.product.models.EnumCustomFields
import com.elnevik.storefrontapp.data.product.models.Option
import com.elnevik.storefrontapp.data.product.models.Product
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.StoreDataSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import events.MutableLiveEvent

class FashionDetailsViewModel(
    private val context: AppContextWrapper,
    private val productDataSource: ProductDataSource,
    private val basketDataSource: BasketDataSource,
    private val storeDataSource: StoreDataSource,
    private val adsBannerDataSource: AdsBannerDataSource
) : BaseViewModel(context, storeDataSource) {

    //Input
    var parentProduct: Product? = null
    /**
     * Product pk placed in the cart request: set from the edited cart item's product, from the
     * loaded product, or from a chosen variant; sent as -1 when null.
     */
    var pk: Int? = null
    /**
     * Multiplies the total in updatePrices; taken from the edited cart item on load, else 1.
     */
    private var quantity: Int = 1

    var selectedVariant: Product? = null
    /**
     * Snapshot of the previous load's custom fields, taken at the start of each load, from which
     * prefillCustomFields restores entries when no cart item is being edited.
     */
    private var selectedCustomFields: MutableList<CustomField>? = null
    var cartItem: com.elnevik.storefrontapp.data.basket.models.CartItem? = null

    /**
     * Setting the map immediately republishes the total, because updatePrices adds the sum of its
     * values to the base price.
     */
    var customFieldsPriceMap: HashMap<String, Double>? = null
        set(value) {
            field = value
            updatePrices()
        }

    /**
     * Fingerprint from getCurrentCustomFieldsValue, captured once the load has prefilled the
     * fields; updateButtonState treats any difference from it as a change.
     */
    var initCustomFieldsHash: String? = null
    /**
     * Cleared at the end of the first successful load, so only that load forces the button off
     * when editing a cart item.
     */
    var isFirstOpen = true

    //Output
    val _onProduct = MutableLiveData<Pair<Product?, Boolean>>()
    val onProduct: LiveData<Pair<Product?, Boolean>> = _onProduct

    private val _onUserSelectVariant = MutableLiveData<Product?>()
    val onUserSelectVariant: LiveData<Product?> = _onUserSelectVariant

    private val _outOfStock = MutableLiveData<Boolean?>()
    val outOfStock: LiveData<Boolean?> = _outOfStock


    /**
     * Holds whether a cart item is being edited, the total, and the currency of the priced
     * product.
     */
    val _onUpdateFinalPrice = MutableLiveData<Triple<Boolean?, Double?, String?>>()
    val onUpdateFinalPrice: LiveData<Triple<Boolean?, Double?, String?>> = _onUpdateFinalPrice

    private val _validateVariants = MutableLiveEvent<Product?>()
    val validateVariants: LiveData<Product?> = _validateVariants

    val _onButtonDisabled = MutableLiveData<Boolean?>()
    val onButtonDisabled: LiveData<Boolean?> = _onButtonDisabled

    private val _validateCustomField = MutableLiveEvent<CustomField?>()
    val validateCustomField: LiveData<CustomField?> = _validateCustomField

    private val _onAddedToCart = MutableLiveEvent<Boolean>()
    val onAddedToCart: LiveData<Boolean> = _onAddedToCart

    private val _adsBanner = MutableLiveData<AdBanner?>()
    val adsBanner: LiveData<AdBanner?> = _adsBanner

    private val _onPreFilledCustomFieldsFounded =
        MutableLiveData<Pair<MutableList<CustomField>, String?>?>()
    val onPreFilledCustomFieldsFounded: LiveData<Pair<MutableList<CustomField>, String?>?> =
        _onPreFilledCustomFieldsFounded

    private val _onPreFilledVariant =
        MutableLiveData<Product?>()
    val onPreFilledVariant: LiveData<Product?> =
        _onPreFilledVariant

    private val _onVariantPricesChanged =
        MutableLiveData<Pair<String?, String?>>()
    val onVariantPricesChanged: LiveData<Pair<String?, String?>> =
        _onVariantPricesChanged

    /**
     * Kept so that selectVariant can wait for a load in progress.
     */
    private var jobProductById: Job? = null

    /**
     * Builds the request from the loaded product's fields, not from any variant's, with one entry
     * per field in field order.
     */
    private fun createAddToCartRequest(cartId: String): AddToCartRequest {
        val customFields = mutableListOf<CustomFieldsRequest>()
        // An option field sends the ids of its selected options, and a field without options sends
        // its typed value as a single entry. For example, options A (selected) and B give ["A"].
        parentProduct?.customFields?.forEach { customField ->
            if (!customField.options.isNullOrEmpty()) {
                val options = mutableListOf<String>()
                customField.options?.forEach { option ->
                    if (option.isSelected) {
                        options.add(option.id ?: "")
                    }
                }

                // A field with nothing selected still sends one blank entry, the same placeholder
                // prefillCustomFields writes and syncCustomFieldValues skips.
                if (options.isEmpty()) {
                    options.add("")
                }

                customFields.add(
                    CustomFieldsRequest(
                        options,
                        customField.id ?: ""
                    )
                )
            } else {
                customFields.add(
                    CustomFieldsRequest(
                        mutableListOf(customField.userValue.orEmpty()),
                        customField.id ?: ""
                    )
                )
            }
        }

        return AddToCartRequest(
            cartId,
            pk ?: -1,
            quantity,
            mutableListOf(),
            customFields,
            null
        )
    }

    /**
     * Adds the shown product to the cart, or updates the cart item being edited. A product with
     * variants needs one chosen and every custom field must pass its rules; otherwise the one to
     * fix is published instead.
     */
    fun addToCart() {
        viewModelScope.launch {
            val product = parentProduct ?: return@launch
            // Variants are checked first, so a missing variant is reported even when custom fields
            // are also invalid.
            if (!product.variants.isNullOrEmpty() && selectedVariant == null) {
                _validateVariants.value = product
                return@launch
            }
            findInvalidCustomField()?.let {
                _validateCustomField.value = it
                return@launch
            }
            showLoading()
            // Null when cart creation failed; getOrCreateCartId has already shown that error.
            val cartId = getOrCreateCartId() ?: return@launch
            // The request carries the edited cart item's key, or null when no cart item is being
            // edited.
            when (val response = basketDataSource.addToCart(cartId, createAddToCartRequest(cartId).copy(key = cartItem?.key))) {
                is RepoSuccessResponse -> {
                    hideLoading()
                    _onAddedToCart.value = true
                }
                is RepoErrorResponse -> showError(response.error, true)
            }
        }
    }

    /** The shopper picks [variant]: its pk is what goes to the cart, and its stock decides the button. */
    fun selectVariant(variant: Product) {
        viewModelScope.launch {
            // Waits for a load in flight, so that it cannot overwrite the pk chosen here.
            jobProductById?.join()
            selectedVariant = variant
            pk = variant.pk
            _onUserSelectVariant.value = variant
            updatePrices()
            updateButtonState()
            // Out of stock only when the variant tracks quantity; a null quantity counts as zero.
            // For example, trackQuantity true and quantity 0 gives true.
            _outOfStock.value = variant.trackQuantity == true && (variant.quantity ?: 0) <= 0
        }
    }

    /**
     * A failed request is ignored and leaves the previous banner in place.
     */
    private suspend fun loadAdsBanner() {
        when (val response = adsBannerDataSource.getAdsBanner()) {
            is RepoSuccessResponse -> _adsBanner.value = response.body.data
            is RepoErrorResponse -> {
            }
        }
    }

    /**
     * Returns the stored cart for the current branch, or creates one. It returns null when
     * creation fails (after showing the error) or when the reply has no data.
     */
    private suspend fun getOrCreateCartId(): String? {
        var cartId: String? =
            basketDataSource.getCartId(storeDataSource.getCurrentBranchId())

        // Initialize a cart
        if (cartId == null) {
            when (val response = basketDataSource.initializeCart(storeDataSource.getCurrentBranchId())) {
                is RepoSuccessResponse -> {
                    cartId = response.body.data?.id
                }
                is RepoErrorResponse -> {
                    showError(response.error, true, null)
                }
            }
        }

        return cartId
    }

    /**
     * Returns the first enabled field that breaks its rules, in field order, or null when all
     * pass. Fields whose enabled flag is not true are never checked.
     */
    private fun findInvalidCustomField(): CustomField? {
        parentProduct?.customFields
            ?.filter {
                it.enabled == true
            }
            ?.forEach {
                if (!it.options.isNullOrEmpty()) {
                    // Only optional non-checkbox option fields are skipped here; a null required
                    // flag counts as required.
                    if (it.enumFieldsType != EnumCustomFields.UI_CHECKBOX && it.required == false)
                        return@forEach

                    var allOptionsAreDisabled = true
                    it.options?.forEach { option ->
                        if (option.enabled == true) {
                            allOptionsAreDisabled = false
                        }
                    }
                    // A field whose options all lack enabled == true cannot be filled in, so it is
                    // never reported.
                    if (allOptionsAreDisabled)
                        return@forEach

                    val selectedCount =
                        it.options?.filter { option -> option.isSelected }?.count() ?: 0
                    // Checkbox fields always go through the bounds checks. Any other option field
                    // passes as soon as one option is selected and fails with none.
                    if ((it.enumFieldsType == EnumCustomFields.UI_CHECKBOX) || (!it.options.isNullOrEmpty() && selectedCount > 0)) {
                        if (it.enumFieldsType == EnumCustomFields.UI_CHECKBOX && selectedCount > 0) {
                            // A bound applies only when it is above zero. For example, max 2 with
                            // no min fails at 3 selections; min 2 with max 3 fails at 1.
                            val hasMaxValue = (it.maxSelectionNum ?: -1) > 0
                            val hasMinValue = (it.minSelectionNum ?: -1) > 0

                            when {
                                hasMaxValue && (!hasMinValue) && selectedCount > it.maxSelectionNum ?: -1 -> {
                                    return it
                                }
                                (!hasMaxValue) && hasMinValue && selectedCount < it.minSelectionNum ?: -1 -> {
                                    return it
                                }
                                hasMaxValue && hasMinValue &&
                                        (selectedCount < it.minSelectionNum ?: -1 || selectedCount > (it.maxSelectionNum
                                            ?: -1)) -> {
                                    return it
                                }
                            }
                        } else if (it.enumFieldsType == EnumCustomFields.UI_CHECKBOX && it.required == true) {
                            return it
                        }
                    } else {
                        // Non-checkbox field with options but nothing selected
                        return it
                    }
                } else {
                    // Fields without options fail only when required and left empty.
                    if (it.userValue.isNullOrEmpty() && it.required == true) {
                        return it
                    }
                }
            }
        return null
    }

    /**
     * First publishes the selected variant's promotion price and, when it has a promotion, its
     * regular price value. Then it publishes the total for the variant, or for the parent when no
     * variant is chosen.
     */
    fun updatePrices() {
        // Notify listener price/promotion price for the selected variant
        selectedVariant?.apply {
            _onVariantPricesChanged.value = Pair(promotionsPrice,
                if (promotions != null) {
                    price?.value
                } else {
                    null
                }
            )
        }

        // Update current product price
        var promotionsPrice: Double? = null
        var customFieldsPrice: Double? = null

        (if (selectedVariant != null) {
            selectedVariant
        } else {
            parentProduct
        })?.apply {
            // A promotion's new price takes precedence over the regular amount; a missing price
            // counts as 0.0.
            when {
                promotions != null -> {
                    promotionsPrice = promotions?.getNewPrice()?.toDouble()
                }
                else -> {
                    promotionsPrice =
                        price?.getAmount()?.toDouble()
                }
            }

            // Get CustomField Price
            customFieldsPriceMap?.let {
                customFieldsPrice = 0.0

                customFieldsPriceMap?.values?.forEach { value ->
                    customFieldsPrice = (customFieldsPrice ?: 0.0) + value
                }
            }

            // Example: base 20.0, map {a=2.5, b=1.0}, quantity 2 gives (20.0 + 3.5) * 2 = 47.0. An
            // empty or null map leaves 20.0 * 2 = 40.0.
            val actualProductPrice = promotionsPrice ?: 0.0

            val finalPrice = when {
                customFieldsPrice != null -> (actualProductPrice + (customFieldsPrice ?: 0.0)) * this@FashionDetailsViewModel.quantity
                else -> actualProductPrice * this@FashionDetailsViewModel.quantity
            }

            _onUpdateFinalPrice.value = Triple(cartItem != null, finalPrice, price?.finalCurrency)
        }
    }

    /**
     * Concatenates, with no separator, the selected option ids or typed values of every field in
     * order. For example, selected ids "3" and "7" plus text "hi" give "37hi".
     */
    fun getCurrentCustomFieldsValue(): String {
        val stringBuilder = StringBuilder()
        parentProduct?.customFields?.forEach { customField ->
            if (!customField.options.isNullOrEmpty()) {
                customField.options?.forEach { option ->
                    if (option.isSelected) {
                        stringBuilder.append(option.id ?: "")
                    }
                }
            } else {
                stringBuilder.append(customField.userValue ?: "")
            }
        }
        return stringBuilder.toString()
    }

    fun loadParentProduct(productId: Int) {
        // The job is stored before the coroutine body runs, so a selectVariant call made after
        // this one waits for it.
        jobProductById = viewModelScope.launch {
            showLoading()
            // Taken before parentProduct is replaced, so the previous field entries survive a
            // reload.
            selectedCustomFields = parentProduct?.customFields

            when (val response = productDataSource.getProductById(productId)) {
                is RepoSuccessResponse -> {
                    parentProduct = response.body.data

                    // Process products prices
                    updateProductPrice(parentProduct)
                    // Process variants
                    parentProduct?.variants?.forEach {
                        updateProductPrice(it)
                    }

                    // When editing, pk and quantity come from the cart item rather than from the
                    // loaded product.
                    if (cartItem != null) {
                        pk = cartItem?.product?.pk
                        quantity = cartItem?.quantity ?: 1
                    } else {
                        pk = parentProduct?.pk
                        quantity = 1
                    }

                    _outOfStock.value = parentProduct?.trackQuantity == true && (parentProduct?.quantity ?: 0) <= 0

                    _onButtonDisabled.value = _outOfStock.value == true

                    // On the first open of a cart item, the button starts disabled until something
                    // changes.
                    if (cartItem != null && isFirstOpen) {
                        _onButtonDisabled.value = true
                    }

                    loadAdsBanner()
                    // Fields are prefilled before the product is published and before the
                    // fingerprint is taken, so restored values count as unchanged.
                    prefillCustomFields()
                    updatePrices()

                    // Notify UI
                    parentProduct?.let {
                        _onProduct.value = Pair(it, selectPrefilledVariant())
                    }

                    // Runs only when selectPrefilledVariant published nothing, so the cart item's
                    // variant is matched by pk.
                    if (_onProduct.value?.second == false && cartItem != null) {
                        prefillVariantFromCart()
                    }

                    isFirstOpen = false
                    this@FashionDetailsViewModel.initCustomFieldsHash = getCurrentCustomFieldsValue()

                    hideLoading()
                }
                is RepoErrorResponse -> {
                    showError(response.error, false)
                }
                else -> hideLoading()
            }
        }
    }

    fun initialize(_productId: Int?, cartItem: com.elnevik.storefrontapp.data.basket.models.CartItem?) {
        // Uses the explicit id first, then the cart item's parent_pk. When both are null nothing
        // is stored or loaded.
        val productId = _productId ?: cartItem?.product?.parent_pk ?: return
        this.cartItem = cartItem
        loadParentProduct(productId)
    }

    /**
     * Leaves the button as it is while out of stock. Otherwise, with fields unchanged, it is
     * disabled only when the cart item's product pk equals the selected variant's pk. With no cart
     * item and no variant, null equals null and the button is disabled. Any field change enables
     * it.
     */
    fun updateButtonState() {
        if (_outOfStock.value == true)
            return

        _onButtonDisabled.value =
            if (initCustomFieldsHash == getCurrentCustomFieldsValue()) {
                cartItem?.product?.pk == selectedVariant?.pk
            } else {
                false
            }
    }

    fun reloadProduct() {
        // Does nothing until a product has been loaded.
        loadParentProduct(parentProduct?.pk ?: return)
    }

    fun prefillCustomFields() {
        // When editing a cart item, parent fields are matched by id to the cart item's fields and
        // take their flatPrice and value. Only the matched fields are published.
        if (cartItem != null) {
            // A cart item without custom fields publishes nothing.
            if (cartItem?.customFields.isNullOrEmpty())
                return

            val filteredCustomFields = mutableListOf<CustomField>()
            val parentCustomField = parentProduct?.customFields

            for (i in parentCustomField?.indices ?: mutableListOf()) {
                for (j in cartItem?.customFields.orEmpty().indices) {
                    if (parentCustomField?.get(i)?.id == cartItem?.customFields?.get(j)?.id) {
                        parentCustomField?.get(i)?.flatPrice = cartItem?.customFields?.get(j)?.flatPrice
                        parentCustomField?.get(i)?.value = cartItem?.customFields?.get(j)?.value

                        // Store only filtered fields
                        parentCustomField?.get(i)?.let {
                            filteredCustomFields.add(it)
                        }
                    }
                }
            }

            syncCustomFieldValues(filteredCustomFields)

            // Trigger data change
            _onPreFilledCustomFieldsFounded.value =
                Pair(filteredCustomFields, parentProduct?.price?.currency)
        } else {
            // Otherwise values are rebuilt from the snapshot of the previous load. Option fields
            // take their selected ids, or [""] when none are selected. Other fields take their
            // typed value.
            val product = parentProduct ?: return
            product.customFields?.forEach { customField ->
                selectedCustomFields?.forEach { prefilledCustomField ->
                    if (customField.id == prefilledCustomField.id) {
                        if (!prefilledCustomField.options.isNullOrEmpty()) {
                            val values = mutableListOf<String>()
                            prefilledCustomField.options?.forEach { option ->
                                if (option.isSelected) {
                                    values.add(option.id ?: "")
                                }
                            }
                            if (values.isEmpty())
                                values.add("")

                            customField.value = values
                        } else {
                            customField.value = mutableListOf(prefilledCustomField.userValue ?: "")
                        }

                        customField.flatPrice = prefilledCustomField.flatPrice
                    }
                }
            }

            // With no custom fields on the product, nothing is synced or published.
            syncCustomFieldValues(product.customFields ?: return)

            // Trigger data change
            _onPreFilledCustomFieldsFounded.value = Pair(product.customFields ?: return,
                parentProduct?.price?.currency
            )
        }
    }

    /**
     * Returns true when it published a variant. When editing, it re-finds the variant matching the
     * cart item's product pk, but only if a variant was already chosen. Without a cart item, it
     * republishes the current selection as it stands.
     */
    fun selectPrefilledVariant(): Boolean {
        cartItem?.let { cart ->
            if (selectedVariant != null) {
                selectedVariant =
                    parentProduct?.variants?.firstOrNull { variant -> variant?.pk == cart.product?.pk }

                selectedVariant?.let {
                    _onPreFilledVariant.value = selectedVariant
                    return true
                }
            }
        } ?: kotlin.run {
            if (selectedVariant != null) {
                selectedVariant?.let {
                    _onPreFilledVariant.value = it
                    return true
                }
            }
        }

        return false
    }

    /**
     * Turns each field's value list into UI state. For dropdowns it sets userValue to the name of
     * the option matching the first id. It marks the matching options as selected but never clears
     * other selections.
     */
    fun syncCustomFieldValues(customFields: List<CustomField>) {
        customFields.forEach { customField ->
            if (!customField.options.isNullOrEmpty()) {
                if (customField.enumFieldsType == EnumCustomFields.UI_DROPDOWN && !customField.value.isNullOrEmpty()) {
                    customField.userValue = customField.options?.find {
                        it.id == customField.value!![0]
                    }?.name
                }

                val selectedOptions = mutableListOf<Option>()
                customField.value?.forEach { id ->
                    if (id.isBlank())
                        return@forEach

                    val option = customField.options?.find {
                        it.id == id
                    }
                    option?.let {
                        selectedOptions.add(it)
                    }
                }

                customField.options?.forEach { option ->
                    selectedOptions.firstOrNull {
                        it.id == option.id
                    }?.isSelected = true
                }
            } else if (!customField.value.isNullOrEmpty()) {
                // A single blank entry is the empty placeholder and leaves userValue alone.
                if (customField.value?.size == 1 && customField.value!![0].isBlank())
                    return@forEach

                // Several values are joined with ", "; for example ["a", "b"] becomes "a, b".
                customField.userValue = customField.value?.joinToString()
            }
        }
    }

    fun prefillVariantFromCart() {
        // When no variant matches the cart item's product pk, selectedVariant becomes null and
        // nothing is published. Without a cart item, this does nothing.
        cartItem?.apply {
            selectedVariant =
                parentProduct?.variants?.firstOrNull { variant -> variant?.pk == cartItem?.product?.pk }
            selectedVariant?.let {
                _onPreFilledVariant.value = selectedVariant
            }
        } ?: return
    }
}
