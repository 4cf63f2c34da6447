package com.elnevik.storefrontapp.data.product

import com.elnevik.storefrontapp.data.product.models.Collections
import com.elnevik.storefrontapp.data.product.models.ListProducts
import com.elnevik.storefrontapp.data.product.models.Product
import com.elnevik.storefrontapp.data.remote.ApiEndpoints
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

/**
 * Remote implementation of ProductDataSource; every fetch method wraps its endpoint call so
 * network or parsing exceptions come back as a RepoResponse value instead of propagating to the
 * caller.
 */
class ProductRemoteDataSource(
    private val endpoints: ApiEndpoints,
) : ProductDataSource {

    override suspend fun getListExtendedCollections(forceRemote: Boolean): RepoResponse<GenericResponse<List<Collections>>> {
        return try {
            val rr = endpoints.getListExtendedCollections()
            RepoResponse.create(rr)
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    /**
     * Despite the name, this returns collections from getListCollections for the given type, not a
     * product list.
     */
    override suspend fun getListOfProducts(type: String): RepoResponse<GenericResponse<List<Collections>>> {
        return try {
            val rr = endpoints.getListCollections(type)
            RepoResponse.create(rr)
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun getListProductBySlug(
        slug: String,
        pageSize: Int,
        marker: Int?,
    ): RepoResponse<GenericResponse<ListProducts>> {
        return try {
            // Paging values go to the endpoint unchanged; a null marker is passed as is.
            val rr = endpoints.getListProductBySlug(slug, pageSize, marker)
            RepoResponse.create(rr)
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun getProductById(productId: Int): RepoResponse<GenericResponse<Product>> {
        return try {
            val rr = endpoints.getProductById(productId)
            RepoResponse.create(rr)
        } catch (e: Exception) {
            // Only this method prints the stack trace before wrapping the exception.
            e.printStackTrace()
            RepoResponse.create(e)
        }
    }

    override suspend fun getRelatedProducts(productId: Int): RepoResponse<GenericResponse<List<Product>>> {
        return try {
            val rr = endpoints.getRelatedProducts(productId)
            RepoResponse.create(rr)
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun saveListExtendedCollections(collectionsList: List<Collections>) {
        TODO("Not yet implemented")
    }

    override suspend fun searchProductByQuery(
        query: String,
        pageSize: Int,
        marker: Int?,
    ): RepoResponse<GenericResponse<ListProducts>> {
        return try {
            val rr = endpoints.searchProductByQuery(query, pageSize, marker)
            RepoResponse.create(rr)
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }
}
