package app.checkout

import base.AppContextWrapper
import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.auth.models.UserProfile
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.remote.ValidationException
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.elnevik.storefrontapp.data.store.models.Store
import com.makane.superchickenjo.R
import java.io.IOException

/** The store of the current branch, or null when it cannot be loaded. */
class StoreInfoUseCase(private val storeDataSource: StoreDataSource) {
    suspend operator fun invoke(): Store? = (storeDataSource.getStoreInfo(false) as? RepoSuccessResponse)?.body?.data
}

/** The shopper buying from the current branch, or null when the profile cannot be loaded. */
class ProfileUseCase(
    private val storeInfoUseCase: StoreInfoUseCase,
    private val authDataSource: AuthDataSource,
    private val storeDataSource: StoreDataSource
) {
    suspend fun execute(): UserProfile? {
        // The branch is known once the store is.
        storeInfoUseCase()
        return (authDataSource.getUserProfile(false, storeDataSource.getCurrentBranchId()) as? RepoSuccessResponse)?.body?.data
    }
}

/** The message to show for a failure: what the server said, or what the app knows of it. */
class GetExceptionMessageUseCase(private val appContextWrapper: AppContextWrapper) {
    fun execute(throwable: Throwable): String? = when (throwable) {
        is ValidationException -> throwable.validation.values.firstOrNull() ?: throwable.message
        is IOException -> appContextWrapper.getString(R.string.no_connection)
        else -> throwable.message ?: appContextWrapper.getString(R.string.something_went_wrong)
    }
}

/** The messages that checkout rules show, in the app's language. */
class StoreAccess(private val appContextWrapper: AppContextWrapper) {
    fun message(id: Int): String = appContextWrapper.getString(id)
}
