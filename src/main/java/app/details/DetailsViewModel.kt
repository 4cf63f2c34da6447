/*
 * Backs a product details screen: it loads a product by id, tracks the chosen variant, quantity,
 * custom field selections and their extra prices, and publishes each result through LiveData for
 * the screen to observe. loadProductById fetches the product and then sets pk and quantity, stock
 * and button state, the ad banner, restored custom field values and variant, and the price, in
 * that order. User actions (selectVariant, increaseQuantity, decreaseQuantity,
 * setCustomFieldsPriceMap) change that shared state and reprice through updatePrices. addToCart
 * validates, gets or creates a cart id and sends the request. Edit mode is whatever cartItem
 * holds, so setCartItem must run before loadProductById.
 */
package app.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.AppContextWrapper
import base.BaseViewModel
import events.MutableLiveEvent
import com.elnevik.storefrontapp.data.ads.AdBanner
import com.elnevik.storefrontapp.data.ads.AdsBannerDataSource
import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.basket.models.AddToCartRequest
import com.elnevik.storefrontapp.data.basket.models.CartItem
import com.elnevik.storefrontapp.data.basket.models.CartResponse
import com.elnevik.storefrontapp.data.basket.models.CustomFieldsRequest
import com.elnevik.storefrontapp.data.product.ProductDataSource
import com.elnevik.storefrontapp.data.product.models.CustomField
import com.elnevik.storefrontapp.data.product.models.EnumCustomFields
import com.elnevik.storefrontapp.data.product.models.Option
import com.elnevik.storefrontapp.data.product.models.Product
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.elnevik.storefrontapp.data.store.models.EnumStoreMode
import com.elnevik.storefrontapp.data.store.models.Store
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The store data source is used here and is also handed to BaseViewModel.
 */
class DetailsViewModel(
        private val context: AppContextWrapper,
        private val productDataSource: ProductDataSource,
        private val basketDataSource: BasketDataSource,
        private val storeDataSource: StoreDataSource,
        private val adsBannerDataSource: AdsBannerDataSource
) : BaseViewModel(context, storeDataSource) {

    /**
     * Current quantity, republished after every change made by loading, variant selection or the
     * plus and minus actions.
     */
    private val _onUpdateQuantity = MutableLiveData<Int>()
    val onUpdateQuantity: LiveData<Int> = _onUpdateQuantity

    /**
     * The loaded product paired with the result of prefillSelectedVariant, which is true when a
     * variant was re-selected and published.
     */
    private val _onProduct = MutableLiveData<Pair<Product, Boolean>>()
    val onProduct: LiveData<Pair<Product, Boolean>> = _onProduct

    private val _onUserSelectVariant = MutableLiveData<Product>()
    val onUserSelectVariant: LiveData<Product> = _onUserSelectVariant

    private val _outOfStock = MutableLiveData<Boolean>()
    val outOfStock: LiveData<Boolean> = _outOfStock

    /**
     * Holds whether a cart item is being edited, then the total price for the current quantity,
     * then the currency of the priced product.
     */
    private val _onUpdateFinalPrice = MutableLiveData<Triple<Boolean, Double, String?>>()
    val onUpdateFinalPrice: LiveData<Triple<Boolean, Double, String?>> = _onUpdateFinalPrice

    /**
     * Add button state; loading sets it from stock, the quantity actions clear it while editing,
     * and updateButtonDisabled recomputes it.
     */
    private val _onButtonDisabled = MutableLiveData<Boolean>()
    val onButtonDisabled: LiveData<Boolean> = _onButtonDisabled

    private val _adsBanner = MutableLiveData<AdBanner>()
    val adsBanner: LiveData<AdBanner> = _adsBanner

    /**
     * The custom fields whose values were restored, together with the parent product's currency.
     */
    private val _onPreFilledCustomFieldsFounded = MutableLiveData<Pair<List<CustomField>, String?>>()
    val onPreFilledCustomFieldsFounded: LiveData<Pair<List<CustomField>, String?>> = _onPreFilledCustomFieldsFounded

    private val _onPreFilledVariant = MutableLiveData<Product>()
    val onPreFilledVariant: LiveData<Product> = _onPreFilledVariant

    /**
     * The selected variant's promotion price, with its regular price as the second value only when
     * the variant has promotions.
     */
    private val _onVariantPricesChanged = MutableLiveData<Pair<String?, String?>>()
    val onVariantPricesChanged: LiveData<Pair<String?, String?>> = _onVariantPricesChanged

    private val _onCurrentStoreMode = MutableLiveData<EnumStoreMode>()
    val onCurrentStoreMode: LiveData<EnumStoreMode> = _onCurrentStoreMode

    /**
     * Set with the product when addToCart finds variants but none chosen.
     */
    private val _validateVariants = MutableLiveEvent<Product>()
    val validateVariants: LiveData<Product> = _validateVariants

    /**
     * Set with the first custom field that fails findInvalidCustomField.
     */
    private val _validateCustomField = MutableLiveEvent<CustomField>()
    val validateCustomField: LiveData<CustomField> = _validateCustomField

    private val _onAddedToCart = MutableLiveEvent<Boolean>()
    val onAddedToCart: LiveData<Boolean> = _onAddedToCart

    /**
     * Replaced by each successful load; null until the first one, and addToCart does nothing while
     * it is null.
     */
    private var parentProduct: Product? = null

    private var selectedVariant: Product? = null

    /**
     * Non-null means an existing cart item is being edited, which changes pk, quantity, button
     * state and the request key.
     */
    private var cartItem: CartItem? = null

    /**
     * Snapshot of the previous product's custom fields, taken just before a reload, and read back
     * in prefillCustomFields.
     */
    private var selectedCustomFields: List<CustomField>? = null

    /**
     * Extra per-unit amounts keyed by custom field, summed into the unit price by updatePrices.
     */
    private var customFieldsPriceMap: HashMap<String, Double>? = null

    /**
     * The running load, kept so selectVariant can wait for it before writing pk and quantity.
     */
    private var jobProductById: Job? = null

    /**
     * Product pk sent in the cart request, either the parent's, the edited item's or the chosen
     * variant's.
     */
    private var pk: Int? = null

    /**
     * Starts at 1 and decreaseQuantity never takes it below 1.
     */
    private var quantity: Int = 1

    /**
     * True until the first successful load finishes; while editing, that first load forces the
     * button disabled.
     */
    private var isFirstOpen = true

    /**
     * Baseline from getCurrentCustomFieldValues, taken at the end of a load and compared in
     * updateButtonDisabled.
     */
    private var initCustomFieldsHash: String? = null

    /**
     * Fetches the store without forcing a refresh; on an error response no mode is published.
     */
    init {
        viewModelScope.launch {
            val response = storeDataSource.getStoreInfo(refresh = false)
            if (response is RepoSuccessResponse<GenericResponse<Store>>) {
                val store = response.body.data
                // A missing store or mode falls back to FLAT.
                _onCurrentStoreMode.value = store?.storeMode ?: EnumStoreMode.FLAT
            }
        }
    }

    /**
     * Create a add to cart request
     * */
    private fun createAddToCartRequest(branchId: String): AddToCartRequest {
        // For option fields the values are the ids of the selected options, or [""] when none is
        // selected; for example options A selected and B not give ["A"]. Other fields send their
        // userValue as a one-element list. Null ids and values become "", and a null pk is sent as
        // -1.
        val customFieldsRequests: MutableList<CustomFieldsRequest> = ArrayList()
        if (parentProduct?.customFields != null) {
            val customFields = parentProduct?.customFields
            for (customField in customFields!!) {
                if (customField.options != null && customField.options!!.isNotEmpty()) {
                    val valuesIds: MutableList<String> = java.util.ArrayList()
                    for (option in customField.options!!) {
                        if (option.isSelected)
                            valuesIds.add(option.id ?: "")
                    }
                    if (valuesIds.isEmpty()) {
                        valuesIds.add("")
                    }
                    customFieldsRequests.add(CustomFieldsRequest(valuesIds, customField.id
                            ?: ""))
                } else {
                    customFieldsRequests.add(CustomFieldsRequest(listOf(customField.userValue
                            ?: ""), customField.id ?: ""))
                }
            }
        }
        return AddToCartRequest(
                branch_pk = branchId, product_pk = pk ?: -1, quantity = quantity, custom_fields = customFieldsRequests)
    }

    /**
     * Adds the shown product to the cart, or updates the cart item being edited. A product with
     * variants needs one chosen and every custom field must pass its rules; otherwise the one to
     * fix is published instead.
     */
    fun addToCart() {
        // The checks run in order: no loaded product means nothing happens, then a missing
        // variant, then an invalid custom field, and only after both pass does loading begin and
        // the network calls start.
        viewModelScope.launch {
            val product = parentProduct ?: return@launch
            if (!product.variants.isNullOrEmpty() && selectedVariant == null) {
                _validateVariants.value = product
                return@launch
            }
            findInvalidCustomField()?.let {
                _validateCustomField.value = it
                return@launch
            }
            showLoading()
            // fetchCartId returns null when it cannot get or create a cart, and the add is then
            // abandoned.
            val cartId = fetchCartId() ?: return@launch
            // The edited item's key rides along, so editing resends that item; for a new add the
            // key is null.
            val request = createAddToCartRequest(storeDataSource.getCurrentBranchId()).copy(key = cartItem?.key)
            when (val response = basketDataSource.addToCart(cartId, request)) {
                is RepoSuccessResponse -> {
                    hideLoading()
                    _onAddedToCart.value = true
                }
                is RepoErrorResponse -> showError(response.error, true)
            }
        }
    }

    private suspend fun loadAdsBanner() {
        val response = adsBannerDataSource.getAdsBanner()
        if (response is RepoSuccessResponse<GenericResponse<AdBanner>>) {
            _adsBanner.value = response.body.data
        }
    }

    /**
     * Return the current order cart id if exists or otherwise create new one.
     * */
    private suspend fun fetchCartId(): String? {
        // The cart id is looked up for the current branch, and a new cart is initialized only when
        // none exists.
        val existingCartId = basketDataSource.getCartId(storeDataSource.getCurrentBranchId())
        if (existingCartId != null)
            return existingCartId
        val response = basketDataSource.initializeCart(storeDataSource.getCurrentBranchId())
        var cartId: String? = null
        if (response is RepoSuccessResponse<GenericResponse<CartResponse>>) {
            cartId = response.body.data?.id
        } else if (response is RepoErrorResponse) {
            // On failure the error is shown and null is returned, which stops addToCart.
            showError(response.error, true, null)
        }
        return cartId
    }

    /**
     * Returns the first enabled custom field whose current value breaks its
     * required or selection count rules, or null when every field is valid.
     * */
    private fun findInvalidCustomField(): CustomField? {
        // Fields are checked in product order. Option fields that are not checkboxes are skipped
        // only when required is false, and otherwise need at least one selection. A checkbox with
        // only a max fails above it and one with only a min fails below it; with both it must lie
        // within the range. For example, min 2 and max 3 with 4 selected is returned. A checkbox
        // with no selection fails only when required. A field without options fails when it is
        // required and its userValue is empty.
        val enabledFields = parentProduct?.customFields?.filter { it.enabled == true } ?: return null
        // Shared by all fields: once an enabled option was seen, it stays false
        var allOptionsDisabled = true
        for (customField in enabledFields) {
            if (customField.options != null && customField.options!!.isNotEmpty()) {
                if (customField.enumFieldsType != EnumCustomFields.UI_CHECKBOX && customField.required == false)
                    continue
                for (option in customField.options!!) {
                    if (option.enabled == true)
                        allOptionsDisabled = false
                }
                if (allOptionsDisabled)
                    continue
                val selectedOptions = customField.options!!.filter { it.isSelected }
                if (customField.enumFieldsType == EnumCustomFields.UI_CHECKBOX || selectedOptions.isNotEmpty()) {
                    if (customField.enumFieldsType != EnumCustomFields.UI_CHECKBOX)
                        continue
                    if (selectedOptions.isNotEmpty()) {
                        val hasMax = (customField.maxSelectionNum ?: -1) > 0
                        val hasMin = (customField.minSelectionNum ?: -1) > 0
                        val selectedCount = selectedOptions.size
                        if (hasMax && !hasMin && selectedCount > (customField.maxSelectionNum ?: -1))
                            return customField
                        if (!hasMax && hasMin && selectedCount < (customField.minSelectionNum ?: -1))
                            return customField
                        // Reached with both bounds or neither; neither means any count passes.
                        if (!hasMax || !hasMin)
                            continue
                        if (selectedCount >= (customField.minSelectionNum ?: -1) && selectedCount <= (customField.maxSelectionNum ?: -1))
                            continue
                    } else if (customField.required != true) {
                        continue
                    }
                }
            } else {
                if (!customField.userValue.isNullOrEmpty() || customField.required != true)
                    continue
            }
            return customField
        }
        return null
    }

    /**
     * While editing, the cart item's values are written onto the product's matching fields by id,
     * and only the matched fields are published. If the cart item has no custom fields, nothing is
     * published. Otherwise the values rebuilt from the pre-reload snapshot are written back, and
     * all fields are published. Both paths change the product's CustomField objects in place.
     */
    fun prefillCustomFields() {
        val cartItem = cartItem
        if (cartItem != null) {
            val cartItemCustomFields = cartItem.customFields
            if (cartItemCustomFields.isNullOrEmpty())
                return
            // Copy the cart item's values onto the matching custom fields of the product
            val customFieldList = mutableListOf<CustomField>()
            parentProduct?.customFields?.let { customFields ->
                for (k in customFields.indices) {
                    for (i in cartItemCustomFields.indices) {
                        if (customFields[k].id == cartItemCustomFields[i].id) {
                            customFields[k].value = cartItemCustomFields[i].value
                            customFieldList.add(customFields[k])
                        }
                    }
                }
            }
            syncCustomFieldValues(customFieldList)
            _onPreFilledCustomFieldsFounded.value = Pair(customFieldList, parentProduct?.price?.currency)
        } else {
            // Restore the values selected before the product was loaded again
            parentProduct?.customFields?.let { customFields ->
                for (customField in customFields) {
                    // With no snapshot every field is skipped here, but all fields are still
                    // synced and published below.
                    val previousFields = selectedCustomFields ?: continue
                    for (previousField in previousFields) {
                        if (customField.id == previousField.id) {
                            if (previousField.options != null && previousField.options!!.isNotEmpty()) {
                                val valuesIds: MutableList<String> = ArrayList()
                                for (option in previousField.options!!) {
                                    if (option.isSelected)
                                        valuesIds.add(option.id ?: "")
                                }
                                if (valuesIds.isEmpty()) {
                                    valuesIds.add("")
                                }
                                // Rebuilt in the same shape the cart request uses, so the sync
                                // step can select the same options again.
                                customField.value = valuesIds
                            } else {
                                customField.value = listOf(previousField.userValue ?: "")
                            }
                            customField.flatPrice = previousField.flatPrice
                        }
                    }
                }
                syncCustomFieldValues(customFields)
                _onPreFilledCustomFieldsFounded.value = Pair(customFields, parentProduct?.price?.currency)
            }
        }
    }

    /**
     * Returns whether a variant is selected and published. While editing with a variant already
     * chosen, it is looked up again among the freshly loaded variants by the cart item's product
     * pk. If that lookup fails, selectedVariant becomes null and false is returned.
     */
    fun prefillSelectedVariant(): Boolean {
        if (cartItem != null && selectedVariant != null) {
            selectedVariant = parentProduct?.variants?.firstOrNull { it?.pk == cartItem?.product?.pk }
            if (selectedVariant != null) {
                _onPreFilledVariant.value = selectedVariant
                return true
            }
        }
        if (selectedVariant != null) {
            _onPreFilledVariant.value = selectedVariant
            return true
        }
        return false
    }

    /**
     * Stores the choice only, without repricing or publishing.
     */
    fun setSelectedVariant(selectedVariant: Product?) {
        this.selectedVariant = selectedVariant
    }

    fun selectVariant(product: Product) {
        viewModelScope.launch {
            // Waits for an in-flight load, so that load's pk and quantity writes cannot overwrite
            // the variant chosen here.
            if (jobProductById != null && jobProductById!!.isActive)
                jobProductById?.join()
            setSelectedVariant(product)
            pk = product.pk
            // Choosing a variant resets quantity to 1.
            quantity = 1
            _onUserSelectVariant.value = product
            _onUpdateQuantity.value = quantity
            updatePrices()
            updateButtonDisabled()
            // Update the outOfStock value
            _outOfStock.value = product.trackQuantity == true && (product.quantity ?: 0) <= 0
        }
    }

    /**
     * To synchronize the field values
     * with user selected values before
     * */
    private fun syncCustomFieldValues(customFields: List<CustomField>) {
        // For an option field, the ids in value mark the matching options as selected; blank ids
        // are skipped, so [""] selects nothing. Options already selected are never cleared. For a
        // field without options, userValue becomes the values joined with ", ", for example
        // ["a","b"] gives "a, b". A lone blank value leaves userValue unchanged.
        for (item in customFields) {
            if (item.options != null && item.options!!.isNotEmpty()) {
                // In case of dropdown options
                if (item.enumFieldsType == EnumCustomFields.UI_DROPDOWN && item.value?.isNotEmpty() == true) {
                    // A dropdown shows the name of the option whose id is the first value, or null
                    // when no option matches.
                    val option = item.options!!.firstOrNull { it.id == item.value!![0] }
                    item.userValue = option?.name
                }
                val selectedOptions = mutableListOf<Option>()
                item.value?.let {
                    for (value in it) {
                        if (value.isBlank())
                            continue
                        item.options?.firstOrNull { value == it.id }?.let {
                            selectedOptions.add(it)
                        }
                    }
                }
                for (option in item.options!!) {
                    selectedOptions.firstOrNull { it.id == option.id }?.let {
                        it.isSelected = true
                    }
                }
            } else if (item.value?.isNotEmpty() == true) {
                if (item.value?.size == 1 && item.value!![0].isBlank())
                    continue
                item.userValue = item.value?.joinToString()
            }
        }
    }

    /**
     * Used while editing when no variant was prefilled; selectedVariant is set even when the
     * lookup gives null, but only a match is published.
     */
    fun restoreSelectedVariant() {
        if (cartItem != null) {
            selectedVariant = parentProduct?.variants?.firstOrNull { it?.pk == cartItem?.product?.pk }
            if (selectedVariant != null) {
                _onPreFilledVariant.value = selectedVariant
            }
        }
    }

    /**
     * Does nothing while out of stock. While editing, a quantity change enables the button. There
     * is no upper bound here.
     */
    fun increaseQuantity() {
        if (_outOfStock.value == true) return
        if (cartItem != null && _onButtonDisabled.value == true) {
            _onButtonDisabled.value = false
        }
        quantity++
        _onUpdateQuantity.value = quantity
        updatePrices()
    }

    /**
     * Publishes variant prices first, then the total for the selected variant or else the parent.
     * The unit price is the promotion's new price when promotions exist, otherwise the price
     * amount, with 0.0 when the chosen one is null. The total is (unit + sum of map values) ×
     * quantity; for example unit 10.0, map {a:2.0, b:1.5} and quantity 3 give 40.5. A null or
     * empty map gives 10.0 × 3 = 30.0.
     */
    fun updatePrices() {
        if (selectedVariant != null) {
            val promotionsPrice = selectedVariant?.promotionsPrice
            val hasPromotion = selectedVariant?.promotions != null
            val selectedVariantPromotionsOldPrice = if (hasPromotion) {
                if (selectedVariant?.price != null) selectedVariant?.price?.value else null
            } else null
            _onVariantPricesChanged.value = Pair(promotionsPrice, selectedVariantPromotionsOldPrice)
        }
        val target = selectedVariant ?: parentProduct
        if (target != null) {
            val price = (if (target.promotions != null) target.promotions?.getNewPrice()?.toDouble() else target.price?.getAmount()?.toDouble()) ?: 0.0
            var customFieldsPrices = 0.0
            if (customFieldsPriceMap == null || customFieldsPriceMap!!.isEmpty()) {
                customFieldsPrices = price * quantity
                _onUpdateFinalPrice.value = Triple(cartItem != null, customFieldsPrices, target.price?.finalCurrency)
                return
            }
            for ((_, value) in customFieldsPriceMap!!) {
                customFieldsPrices += value
            }
            customFieldsPrices = (price + customFieldsPrices) * quantity
            _onUpdateFinalPrice.value = Triple(cartItem != null, customFieldsPrices, target.price?.finalCurrency)
        }
    }

    fun getCartItem(): CartItem? {
        return cartItem
    }


    /**
     * Concatenates the selected option ids and the text values in field order with no separator;
     * for example selected ids "3" and "7" plus the text "hi" give "37hi". The result is only
     * compared for equality.
     */
    fun getCurrentCustomFieldValues(): String {
        val builder = StringBuilder()
        if (parentProduct?.customFields != null) {
            val customFields = parentProduct?.customFields
            for (customField in customFields!!) {
                if (customField.options != null && customField.options!!.isNotEmpty()) {
                    for (option in customField.options!!) {
                        if (option.isSelected)
                            builder.append(option.id ?: "")
                    }
                } else {
                    builder.append(customField.userValue ?: "")
                }
            }
        }
        return builder.toString()
    }

    fun getParentProduct(): Product? {
        return parentProduct
    }

    fun loadProductById(parentProductPk: Int) {
        // The job is stored before the body runs, so selectVariant can join it.
        jobProductById = viewModelScope.launch {
            showLoading()
            // Taken before parentProduct is replaced, so prefillCustomFields can restore the old
            // selections onto the new fields.
            selectedCustomFields = parentProduct?.customFields
            val response = productDataSource.getProductById(parentProductPk)
            when (response) {
                is RepoSuccessResponse<GenericResponse<Product>> -> {
                    parentProduct = response.body.data
                    updateProductPrice(parentProduct)
                    parentProduct?.variants?.forEach {
                        updateProductPrice(it)
                    }
                    // A new product starts at the parent pk with quantity 1. An edit takes the
                    // item's product pk and its quantity, defaulting to 1.
                    if (cartItem == null) {
                        pk = parentProduct?.pk
                        quantity = 1
                    } else {
                        pk = cartItem?.product?.pk
                        quantity = cartItem!!.quantity ?: 1
                    }
                    // Out of stock when quantity is tracked and the quantity is null or at most 0.
                    _outOfStock.value = parentProduct?.trackQuantity == true && (parentProduct?.quantity
                            ?: 0) <= 0
                    _onButtonDisabled.value = _outOfStock.value
                    // On the first open of an edit the button is disabled until a quantity or
                    // selection change enables it.
                    if (cartItem != null && isFirstOpen)
                        _onButtonDisabled.value = true
                    _onUpdateQuantity.value = quantity
                    // Awaited in sequence, so prefilling and pricing wait for the banner request.
                    loadAdsBanner()
                    prefillCustomFields()
                    updatePrices()
                    parentProduct?.let {
                        _onProduct.value = Pair(it, prefillSelectedVariant())
                    }
                    // No variant was prefilled, so while editing the variant is taken from the
                    // cart item instead.
                    if (_onProduct.value?.second == false && cartItem != null)
                        restoreSelectedVariant()
                    // Priced again now that the variant being edited is back.
                    updatePrices()
                    isFirstOpen = false
                    // The baseline is taken after prefilling, so it already includes the restored
                    // values.
                    initCustomFieldsHash = getCurrentCustomFieldValues()
                    hideLoading()
                }
                is RepoErrorResponse -> {
                    showError(response.error, true)
                }
                else -> {
                    // Other response types only hide the loading state.
                    hideLoading()
                }
            }
        }
    }

    fun getPk(): Int? {
        return pk
    }

    /**
     * The mutable holders let callers set values directly, without the checks in this class.
     */
    fun getMutableButtonDisabled(): MutableLiveData<Boolean> {
        return _onButtonDisabled
    }

    fun getMutableProduct(): MutableLiveData<Pair<Product, Boolean>> {
        return _onProduct
    }

    fun getMutableOutOfStock(): MutableLiveData<Boolean> {
        return _outOfStock
    }

    /**
     * The product pk falls back to the cart item's parent_pk; when both are null nothing happens
     * and the cart item is not stored. The item is set first because loading reads it.
     */
    fun openCartItem(productPk: Int?, cartItem: CartItem?) {
        val productPkOrDefault = productPk ?: cartItem?.product?.parent_pk ?: return
        setCartItem(cartItem)
        loadProductById(productPkOrDefault)
    }

    fun isFirstOpen(): Boolean {
        return isFirstOpen
    }

    /**
     * Does nothing while out of stock. The button is disabled when the selections match the
     * baseline and the cart item's product pk equals the selected variant's pk. With no cart item
     * and no variant both pks are null and compare equal.
     */
    fun updateButtonDisabled() {
        if (_outOfStock.value == true) return
        _onButtonDisabled.value = initCustomFieldsHash == getCurrentCustomFieldValues() && cartItem?.product?.pk == selectedVariant?.pk
    }

    /**
     * Reloads the current parent by its pk; nothing happens before a product is loaded.
     */
    fun reloadParentProduct() {
        val productPk = parentProduct?.pk ?: return
        loadProductById(productPk)
    }

    fun decreaseQuantity() {
        if (_outOfStock.value == true) return
        // While editing, a press that can lower the quantity enables the button.
        if (cartItem != null && _onButtonDisabled.value == true && quantity > 1) {
            _onButtonDisabled.value = false
        }
        // The floor is 1, so a press at 1 changes nothing.
        if (quantity == 1) return
        quantity--

        _onUpdateQuantity.value = quantity
        updatePrices()
    }

    fun setCartItem(cartItem: CartItem?) {
        this.cartItem = cartItem
    }

    /**
     * Replaces the map and reprices immediately.
     */
    fun setCustomFieldsPriceMap(customFieldsPriceMap: HashMap<String, Double>) {
        this.customFieldsPriceMap = customFieldsPriceMap
        updatePrices()
    }

    fun setFirstOpen(firstOpen: Boolean) {
        isFirstOpen = firstOpen
    }

    /**
     * Replaces the baseline that updateButtonDisabled compares against.
     */
    fun setInitCustomFieldsHash(initCustomFieldsHash: String?) {
        this.initCustomFieldsHash = initCustomFieldsHash
    }

    /**
     * Sets the product without repricing or publishing.
     */
    fun setParentProduct(parentProduct: Product?) {
        this.parentProduct = parentProduct
    }

    fun setPk(pk: Int?) {
        this.pk = pk
    }

}
