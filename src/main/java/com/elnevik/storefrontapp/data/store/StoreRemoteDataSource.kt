/*
 * Loads the store for the current branch and keeps the last successful answer in memory; the
 * branch id lives in SharedPreferences, so it survives restarts. getStoreInfo reads the branch id
 * and asks the server; on a load made while no branch is set, it saves the first branch the store
 * lists. setCurrentBranchId drops the kept store whenever the branch changes, so the next call
 * fetches again.
 */
package com.elnevik.storefrontapp.data.store

import android.content.SharedPreferences
import com.elnevik.storefrontapp.data.remote.ApiEndpoints
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.models.Store

class StoreRemoteDataSource(
    private val endpoints: ApiEndpoints,
    private val preferences: SharedPreferences
) : StoreDataSource {

    /**
     * Only successes are kept here: an error answer is returned but not stored, so the next call
     * tries the server again.
     */
    private var store: RepoSuccessResponse<GenericResponse<Store>>? = null

    override suspend fun getStoreInfo(refresh: Boolean): RepoResponse<GenericResponse<Store>> {
        if (!refresh) store?.let { return it }
        return try {
            RepoResponse.create(endpoints.getStoreInfo(getCurrentBranchId())).also { response ->
                if (response is RepoSuccessResponse) {
                    store = response
                    // The first store loaded fixes the branch until the shopper picks another.
                    if (getCurrentBranchId().isEmpty())
                        response.body.data.branches?.firstOrNull()?.let { setCurrentBranchId(it.id) }
                }
            }
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    /**
     * A missing key reads as an empty string, never as null.
     */
    override fun getCurrentBranchId(): String = preferences.getString(BRANCH_ID, null) ?: ""

    override fun setCurrentBranchId(branchId: String) {
        // Setting the same id again keeps the stored store. apply writes to disk later but updates
        // the in-memory value at once, so getCurrentBranchId sees the new id straight away.
        if (branchId != getCurrentBranchId()) store = null
        preferences.edit().putString(BRANCH_ID, branchId).apply()
    }

    companion object {
        private const val BRANCH_ID = "branch_id"
    }
}
