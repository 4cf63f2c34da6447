package base

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.findNavController
import app.checkout.CheckoutSharedViewModel
import com.elnevik.storefrontapp.fashion.FashionAppActivity
import com.google.android.material.snackbar.Snackbar
import com.makane.superchickenjo.R
import java.util.Locale
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import q7.LayoutStateBinding

/**
 * What every screen shares: it shows its view model's loading and errors. A screen changes how
 * loading shows by overriding the step of the chain it cares about, from onLoadingChanged down to
 * showRefreshing, which the activity's progress bar answers.
 */
abstract class BaseFragment : Fragment() {

    /** The view model whose loading and errors this screen shows. */
    open val baseViewModel: BaseViewModel? get() = null

    /** The activity's view model, shared by all its screens. */
    val sharedViewModel: SharedViewModel by sharedViewModel()

    fun getAppSettings() = AppSettings(sharedViewModel.storeInfo)

    private val preferences: SharedPreferences by inject()

    /** The app's own settings on this device. */
    inner class AppPreferences {
        /** The language the app shows, as a language code. */
        fun getLocale(): String = preferences.getString("locale", null) ?: Locale.getDefault().language
    }

    fun getAppPreferences() = AppPreferences()

    /** The store of the current branch and its mode. */
    inner class StoreConfig {
        fun storeInfo() = sharedViewModel.storeInfo
        fun storeMode() = sharedViewModel.storeInfo?.storeMode
    }

    fun storeConfig() = StoreConfig()

    /** Loads the store afresh. */
    fun loadData() = sharedViewModel.loadStore(refresh = true)

    private val checkoutViewModel: CheckoutSharedViewModel by sharedViewModel()

    /** The activity's hold on the checkout under way. */
    inner class ViewModelHolder {
        val viewModelState: CheckoutSharedViewModel get() = checkoutViewModel
    }

    val viewModelHolder = ViewModelHolder()

    /** The view models the activity shares with its screens. */
    inner class ActivityViewModels {
        val checkoutViewModel: CheckoutSharedViewModel get() = this@BaseFragment.checkoutViewModel
    }

    val activityViewModel = ActivityViewModels()

    /** The store's look. */
    inner class ThemeManager {
        /** The accent colour that the store's controls wear. */
        val shopifyCustomization: Int get() = ContextCompat.getColor(requireContext(), R.color.accent)
    }

    val themeManager = ThemeManager()

    /** What a screen's bindings observe with: its view's lifecycle. */
    inner class Delegate {
        val lifecycleOwner: LifecycleOwner get() = viewLifecycleOwner
    }

    val baseDelegate = Delegate()

    private var progressDialog: AlertDialog? = null

    /** A loader that blocks the screen until hideDialog. */
    fun showDialog() {
        if (progressDialog?.isShowing == true) return
        progressDialog = AlertDialog.Builder(requireContext()).setView(ProgressBar(requireContext())).setCancelable(false).show()
    }

    fun hideDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /** Whether no dialog tagged [tag] is showing yet. */
    fun canShowDialog(tag: String) = childFragmentManager.findFragmentByTag(tag) == null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseViewModel?.let { viewModel ->
            viewModel.loading.observe(viewLifecycleOwner) { onLoadingChanged(it) }
            viewModel.footerLoading.observe(viewLifecycleOwner) { setFooterLoading(it) }
            viewModel.navigation.observe(viewLifecycleOwner) {
                if (it == null) findNavController().navigateUp() else findNavController().navigate(it)
            }
            viewModel.messages.observe(viewLifecycleOwner) { message ->
                Snackbar.make(view, message.text, Snackbar.LENGTH_LONG).apply {
                    message.retry?.let { retry -> setAction(R.string.retry) { retry() } }
                }.show()
            }
        }
        layoutState?.let { state ->
            baseViewModel?.emptyState?.observe(viewLifecycleOwner) { state.empty.isVisible = it }
        }
        onRefresh()
    }

    private var layoutState: LayoutStateBinding? = null

    /** Shows the view model's empty state in [binding] once the view exists. */
    fun bindLayoutState(binding: LayoutStateBinding) {
        layoutState = binding
    }

    /** The state the screen's layout shows: true while it loads. */
    inner class SharedState {
        fun getState(): LiveData<Boolean>? = baseViewModel?.state()
    }

    val sharedState = SharedState()

    /** The UI state a screen's binding shows. */
    inner class UiStateHolder {
        val uiState: LiveData<Boolean>? get() = baseViewModel?.state()
    }

    val uiStateHolder = UiStateHolder()

    /** Loads the screen's content; runs when its view is created. */
    open fun onRefresh() {}

    open fun onLoadingChanged(value: Boolean) = showLoading(value)

    open fun showLoading(show: Boolean) = setLoading(show)

    open fun setLoading(loading: Boolean) = setRefreshingState(loading)

    open fun setRefreshingState(loading: Boolean) = showRefreshing(loading)

    open fun showRefreshing(isShow: Boolean) {
        (activity as? FashionAppActivity)?.showProgress(isShow)
    }

    /** The loader at the end of a list, shown while its next page loads. */
    open fun setFooterLoading(isLoading: Boolean) {}

    /** A screen's own toolbar: the destination's title, and back. */
    fun setupToolbar(toolbar: Toolbar) {
        toolbar.title = findNavController().currentDestination?.label
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
    }
}
