package com.elnevik.storefrontapp.data.store

import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse
import com.elnevik.storefrontapp.data.store.models.Store

interface StoreDataSource {
    /** The store of the current branch; kept after the first load unless [refresh] is true. */
    suspend fun getStoreInfo(refresh: Boolean): RepoResponse<GenericResponse<Store>>

    /** The branch the shopper buys from; empty until a branch is known, which the server reads as its first branch. */
    fun getCurrentBranchId(): String

    /** Makes the shopper buy from [branchId]; the store is loaded afresh for it. */
    fun setCurrentBranchId(branchId: String)
}
