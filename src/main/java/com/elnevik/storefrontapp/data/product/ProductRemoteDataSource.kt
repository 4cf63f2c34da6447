/*
 * Fetches product and collection data through the ApiEndpoints methods and returns each result
 * wrapped in a RepoResponse. Every fetch makes its endpoint call inside try/catch and passes any
 * Exception to RepoResponse.create(e), so errors come back as a value rather than being thrown.
 * Callers check the RepoResponse instead of catching errors themselves. The class keeps no state
 * beyond the endpoints it is given.
 */
package com.elnevik.storefrontapp.data.product

import com.elnevik.storefrontapp.data.product.models.Collections
import com.elnevik.storefrontapp.data.product.models.ListProducts
import com.elnevik.storefrontapp.data.product.models.Product
import com.elnevik.storefrontapp.data.remote.ApiEndpoints
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

class ProductRemoteDataSource(
    private val endpoints: ApiEndpoints,
) : ProductDataSource {

    override suspend fun getListExtendedCollections(forceRemote: Boolean): RepoResponse<GenericResponse<List<Collections>>> {
        return try {
            RepoResponse.create(endpoints.getListExtendedCollections())
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    /**
     * The result comes from getListCollections with the given type, so callers receive a list of
     * Collections rather than products.
     */
    override suspend fun getListOfProducts(type: String): RepoResponse<GenericResponse<List<Collections>>> {
        return try {
            RepoResponse.create(endpoints.getListCollections(type))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    /**
     * slug, pageSize and marker are passed on unchanged, and a null marker stays null, so the
     * endpoint decides what it means.
     */
    override suspend fun getListProductBySlug(
        slug: String,
        pageSize: Int,
        marker: Int?,
    ): RepoResponse<GenericResponse<ListProducts>> {
        return try {
            RepoResponse.create(endpoints.getListProductBySlug(slug, pageSize, marker))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun getProductById(productId: Int): RepoResponse<GenericResponse<Product>> {
        return try {
            RepoResponse.create(endpoints.getProductById(productId))
        } catch (e: Exception) {
            // Only this fetch prints the stack trace before wrapping the exception, so its
            // failures also appear in the log output.
            e.printStackTrace()
            RepoResponse.create(e)
        }
    }

    override suspend fun getRelatedProducts(productId: Int): RepoResponse<GenericResponse<List<Product>>> {
        return try {
            RepoResponse.create(endpoints.getRelatedProducts(productId))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun saveListExtendedCollections(collectionsList: List<Collections>) {
        TODO("Not yet implemented")
    }

    /**
     * Takes the same paging parameters as getListProductBySlug, with the search text in place of a
     * slug.
     */
    override suspend fun searchProductByQuery(
        query: String,
        pageSize: Int,
        marker: Int?,
    ): RepoResponse<GenericResponse<ListProducts>> {
        return try {
            RepoResponse.create(endpoints.searchProductByQuery(query, pageSize, marker))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }
}
