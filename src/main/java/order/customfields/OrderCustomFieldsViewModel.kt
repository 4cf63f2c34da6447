/*
 * Holds an order's custom fields for a form, redraws them after each user edit and saves them once
 * they pass validation. Each emission of the cached payment method starts a fresh fetch, and the
 * result replaces the list in onRefresh. The edit methods change options or userValue inside that
 * same list in place. They then reassign the LiveData values so observers redraw, and call
 * scheduleSave. scheduleSave waits 500 ms, runs validate, and passes either the built requests or
 * null to the save use case.
 */
package order.customfields

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.makane.superchickenjo.R
import com.elnevik.storefrontapp.data.basket.models.CustomFieldsRequest
import com.elnevik.storefrontapp.data.product.models.CustomField
import com.elnevik.storefrontapp.data.product.models.EnumCustomFields
import com.elnevik.storefrontapp.data.product.models.Option
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import base.AppContextWrapper
import base.BaseViewModel
import app.checkout.GetOrderCustomFieldsUseCase
import app.checkout.GetCachedPaymentMethodUseCase
import app.checkout.SaveOrderCustomFieldsUseCase
import app.checkout.GetExceptionMessageUseCase

class OrderCustomFieldsViewModel(
    private val context: AppContextWrapper,

    private val saveOrderCustomFieldsUseCase: SaveOrderCustomFieldsUseCase,
    private val getOrderCustomFieldsUseCase: GetOrderCustomFieldsUseCase,
    private val getCachedPaymentMethodUseCase: GetCachedPaymentMethodUseCase,
    private val getExceptionMessage: GetExceptionMessageUseCase
) : BaseViewModel(context) {

    private val _onRefresh = MutableLiveData<List<CustomField>>()
    val onRefresh: LiveData<List<CustomField>> = _onRefresh
    /**
     * Maps a field id to its error message. It stays null until validate first publishes, and that
     * decides whether on-spot checks show errors.
     */
    private val _onValidationResult = events.MutableLiveEvent<HashMap<String,String>>()
    val onValidationResult: LiveData<HashMap<String,String>> = _onValidationResult
    /**
     * Only the latest save and the latest fetch run, because each new launch cancels the job held
     * here.
     */
    private var saveJob: Job? = null
    private var fetchJob: Job? = null


    companion object {
        /**
         * Dates are written as month/day/year in UTC, so an epoch value of 0 formats as 01/01/1970
         * whatever the device time zone is.
         */
        fun createDateFormat() = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }


    init {
        // Reload the custom fields whenever the cached payment method emits
        viewModelScope.launch() {
            getCachedPaymentMethodUseCase.execute().collect {
                // A separate coroutine per emission, so the fetch never suspends the collector; a
                // newer emission cancels the older fetch, so its stale fields never land.
                fetchJob?.cancel()
                fetchJob = viewModelScope.launch {
                    _onRefresh.value = getOrderCustomFieldsUseCase.execute()
                }

            }
        }

    }

    fun selectOption(

        field: CustomField?,
        option: Option?,
        isSelected: Boolean
    ) {
        field!!
        // Counts the options selected before this change. A null option list counts as 0.
        val selectedCount = field.options?.count { it.isSelected } ?: 0
        // A new selection is rejected once the count reaches a positive maxSelectionNum, and a
        // null or 0 max means no cap. Example: with max 2 and 2 already selected, checking a third
        // unchecks it, redraws and returns without saving.
        if (isSelected && selectedCount >= (field.maxSelectionNum ?: 0) && (field.maxSelectionNum ?: 0) > 0) {
            option!!.isSelected = false
            // Reassigning the same list fires observers so the UI shows the in-place change. The
            // validation value is resent the same way.
            _onRefresh.value = _onRefresh.value
            _onValidationResult.value = _onValidationResult.value
            return
        }

        option!!.isSelected = isSelected
        _onRefresh.value = _onRefresh.value
        _onValidationResult.value = _onValidationResult.value
        scheduleSave(true)

    }

    fun setDateValue(
        field: CustomField?,
        value:Long
    ) {
        field!!
        // The value is epoch milliseconds, stored as formatted text in userValue.
        field.userValue = createDateFormat().format(Date(value))
        _onRefresh.value = _onRefresh.value
        _onValidationResult.value = _onValidationResult.value
        scheduleSave(true)
    }

    /**
     * Unlike updateSingleSelection, this also stores the option name as userValue. A null field or
     * option is skipped rather than thrown on.
     */
    fun selectSingleOption(field: CustomField?, option: Option?) {
        field?.options?.forEach { it.isSelected = false }
        option?.isSelected = true
        field?.userValue = option?.name
        _onRefresh.value = _onRefresh.value
        _onValidationResult.value = _onValidationResult.value
        scheduleSave(true)
    }

    // For single-select
    fun updateSingleSelection(
        field: CustomField?,
        option: Option?,
        isSelected: Boolean
    ) {
        // Unchecking is ignored, so a single-select field cannot be emptied by deselecting.
        if (!isSelected) return
        field!!
        for (o in field.options.orEmpty()) o.isSelected = false
        option!!.isSelected = isSelected
        _onRefresh.value = _onRefresh.value
        _onValidationResult.value = _onValidationResult.value
        scheduleSave(true)
    }

    fun scheduleSave(isOnSpotValidation: Boolean) {
        // Cancel previous job
        saveJob?.cancel()
        // Edits that arrive within 500 ms cancel the pending job during the delay, so only the
        // last edit is validated and saved.
        saveJob = viewModelScope.launch {
            if (isOnSpotValidation) {
                delay(500) // wait 500 ms before saving
            }

            // On failure null is saved instead of the field values. On-spot checks save nothing
            // partial, and publish errors only once some have been shown.
            if(!validate(isOnSpotValidation)){
                saveOrderCustomFieldsUseCase.execute(
                    null
                )
                return@launch
            }

            val customFields = arrayListOf<CustomFieldsRequest>()
            // Every field in the current list is sent, in list order. Null ids become an empty
            // string.
            for (item in _onRefresh.value.orEmpty()) {
                if (item.options?.isNotEmpty() == true) {
                    val selectedOptions = arrayListOf<String>()
                    for (opt in item.options!!) if (opt.isSelected) selectedOptions.add(
                        opt.id ?: ""
                    )
                    // An option field with nothing selected still sends one empty entry, so each
                    // request holds at least one value.
                    if (selectedOptions.isEmpty()) selectedOptions.add("")
                    customFields.add(CustomFieldsRequest(selectedOptions, item.id ?: ""))
                } else {
                    // Text and date fields send userValue as a one-element list.
                    customFields.add(CustomFieldsRequest(listOf(item.userValue ?: ""), item.id ?: ""))
                }
            }
            saveOrderCustomFieldsUseCase.execute(
                customFields
            )
        }
    }

    /**
     * Returns true when no field has an error. Only fields with enabled true are checked.
     */
    fun validate(isOnSpotValidation: Boolean): Boolean {
        val resultMap = HashMap<String,String>()



            // Validate required fields
            val requiredFields =
                _onRefresh.value?.filter { it.required == true && it.enabled == true }
            // An option field needs at least one selected option. Any other field needs a
            // non-empty userValue.
            requiredFields?.forEach { field ->
                if (!field.options.isNullOrEmpty()) {
                    val isAnySelected = field.options?.any { it.isSelected } == true
                    if (!isAnySelected) {
                        resultMap[field.id ?: ""] =
                            context.getString(R.string.required_field_msg)
                    }
                } else if (field.userValue.isNullOrEmpty()) {
                    resultMap[field.id ?: ""] = context.getString(R.string.required_field_msg)
                }
            }

            // Validate limits for checkbox/list with min/max selection constraints
            val typedFields = _onRefresh.value?.filter { it.enumFieldsType == EnumCustomFields.UI_CHECKBOX && it.enabled == true }
            typedFields?.forEach { field ->
                val selected = field.options?.filter { it.isSelected } ?: arrayListOf()
                // A null or non-positive min or max counts as absent.
                val hasMax = (field.maxSelectionNum ?: -1) > 0
                val hasMin = (field.minSelectionNum ?: -1) > 0
                val selectedCount = selected.size
                // A checkbox field with no selection skips the limit checks, so an empty field is
                // an error only through the required check above.
                if (selectedCount <= 0) return@forEach
                fun addError(userMessage: String) {

                    resultMap[field.id ?: ""] = userMessage

                }
                when {
                    hasMax && !hasMin -> {
                        if (selectedCount > (field.maxSelectionNum ?: -1)) {
                            addError(
                                context.getString(R.string.required_field_msg)
                            )
                        }
                    }

                    // Example: min 2 with one option selected gives the below-minimum message.
                    !hasMax && hasMin -> {
                        if (selectedCount < (field.minSelectionNum ?: -1)) {
                            addError(
                                context.getString(R.string.checkout_selections_are_less_than_min)
                            )
                        }
                    }

                    hasMax && hasMin -> {
                        if (selectedCount < (field.minSelectionNum ?: -1)|| selectedCount > (field.maxSelectionNum ?: -1)) {
                            addError(
                                context.getString(R.string.checkout_selections_are_less_than_min)
                            )
                        }
                    }
                }
            }

        // Full validation always publishes. On-spot validation publishes only once a value already
        // exists, so errors do not appear before the first full check.
        if (!isOnSpotValidation || _onValidationResult.value != null)
            _onValidationResult.value = resultMap
        return resultMap.isEmpty()
    }

}
