package profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.AppContextWrapper
import base.BaseViewModel
import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.auth.models.UserProfile
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.elnevik.storefrontapp.data.store.models.Branch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The profile screen: who the shopper is, and which branch they buy from. */
class UserProfileViewModel(
    appContextWrapper: AppContextWrapper,
    private val auth: AuthDataSource,
    private val storeDataSource: StoreDataSource
) : BaseViewModel(appContextWrapper, storeDataSource) {

    private val selectedBranch = MutableLiveData<String?>()
    private val branches = MutableLiveData<List<Branch>>()
    private val orders = MutableLiveData<Boolean>()
    private val profile = MutableLiveData<UserProfile>()
    private val personalInfo = MutableLiveData<String>()

    /** The name of the branch the shopper buys from. */
    fun selectedBranch(): LiveData<String?> = selectedBranch

    fun storeBranches(): LiveData<List<Branch>> = branches

    /** Whether the shopper has orders to look at: a guest has none. */
    fun orders(): LiveData<Boolean> = orders

    fun profile(): LiveData<UserProfile> = profile

    /** How the shopper is named: full name, else phone. */
    fun personalInfo(): LiveData<String> = personalInfo

    suspend fun loadProfile() {
        showLoading()
        when (val response = auth.getUserProfile(true, storeDataSource.getCurrentBranchId())) {
            is RepoSuccessResponse -> {
                hideLoading()
                val user = response.body.data
                profile.value = user
                orders.value = !user.isGuest
                personalInfo.value = listOfNotNull(user.firstName, user.lastName).joinToString(" ").ifEmpty { user.phone.orEmpty() }
            }
            is RepoErrorResponse -> showError(response.error, false)
        }
    }

    suspend fun refreshBranch() {
        val store = (storeDataSource.getStoreInfo(false) as? RepoSuccessResponse)?.body?.data ?: return
        branches.value = store.branches.orEmpty()
        selectedBranch.value = store.branches?.firstOrNull { it.id == storeDataSource.getCurrentBranchId() }?.name
    }

    fun selectBranch(branch: Branch) {
        storeDataSource.setCurrentBranchId(branch.id)
        viewModelScope.launch(block = RefreshBranchBlock(this))
    }

    fun signOut() {
        viewModelScope.launch {
            auth.signOut()
            loadProfile()
        }
    }
}

/** Loads who the shopper is, for the profile screen. */
fun LoadProfileBlock(viewModel: UserProfileViewModel): suspend CoroutineScope.() -> Unit = { viewModel.loadProfile() }

/** Loads the branches and the one chosen, for the profile screen. */
fun RefreshBranchBlock(viewModel: UserProfileViewModel): suspend CoroutineScope.() -> Unit = { viewModel.refreshBranch() }
