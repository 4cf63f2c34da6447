/*
 * Declares the product reads: collections, slug listings, single and related products, and search.
 * The interface has one write, saveListExtendedCollections, which takes the same List<Collections>
 * that getListExtendedCollections returns.
 */
package com.elnevik.storefrontapp.data.product

import com.elnevik.storefrontapp.data.product.models.Collections
import com.elnevik.storefrontapp.data.product.models.ListProducts
import com.elnevik.storefrontapp.data.product.models.Product
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

interface ProductDataSource {

    /**
     * forceRemote is passed by the caller on every read. How it chooses between sources is left to
     * the implementation.
     */
    suspend fun getListExtendedCollections(forceRemote: Boolean): RepoResponse<GenericResponse<List<Collections>>>

    suspend fun getListOfProducts(type: String): RepoResponse<GenericResponse<List<Collections>>>

    /**
     * Paged by pageSize and a nullable marker, returning ListProducts.
     */
    suspend fun getListProductBySlug(
        slug: String,
        pageSize: Int,
        marker: Int?,
    ): RepoResponse<GenericResponse<ListProducts>>

    suspend fun getProductById(productId: Int): RepoResponse<GenericResponse<Product>>

    suspend fun getRelatedProducts(productId: Int): RepoResponse<GenericResponse<List<Product>>>

    suspend fun saveListExtendedCollections(collectionsList: List<Collections>)

    /**
     * Uses the same paging pair as getListProductBySlug, with a free-text query in place of the
     * slug.
     */
    suspend fun searchProductByQuery(
        query: String,
        pageSize: Int,
        marker: Int?,
    ): RepoResponse<GenericResponse<ListProducts>>
}
