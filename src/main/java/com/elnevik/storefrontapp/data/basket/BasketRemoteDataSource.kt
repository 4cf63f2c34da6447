/*
 * Forwards each cart operation to ApiEndpoints and returns a RepoResponse built from an exception
 * whenever a call throws. The only device state is one cart id per branch, kept in the preferences
 * under cartKey. initializeCart writes it after a successful create, getCartId reads it, and no
 * method here removes it. Until initializeCart succeeds for a branch, getCartId returns null, so
 * the caller has no id to pass to the calls that take cartId.
 */
package com.elnevik.storefrontapp.data.basket

import android.content.SharedPreferences
import com.elnevik.storefrontapp.data.basket.models.AddToCartRequest
import com.elnevik.storefrontapp.data.basket.models.CartResponse
import com.elnevik.storefrontapp.data.basket.models.IssueMessage
import com.elnevik.storefrontapp.data.basket.models.RefreshCartRequest
import com.elnevik.storefrontapp.data.remote.ApiEndpoints
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse

/** Carts live on the server; the id of each branch's cart is kept on the device. */
class BasketRemoteDataSource(
    private val endpoints: ApiEndpoints,
    private val preferences: SharedPreferences
) : BasketDataSource {

    /**
     * For example, branch "12" is read from key "cart_id_12".
     */
    override fun getCartId(branchId: String): String? = preferences.getString(cartKey(branchId), null)

    override suspend fun initializeCart(branchId: String): RepoResponse<GenericResponse<CartResponse>> {
        return try {
            RepoResponse.create(endpoints.initializeCart(mapOf("branch" to branchId))).also {
                // Only a successful create stores an id, so a failed create leaves any earlier id
                // for that branch untouched. also passes the response back unchanged.
                if (it is RepoSuccessResponse)
                    // CartResponse.id is nullable. SharedPreferences treats putString with null as
                    // a remove of that key.
                    preferences.edit().putString(cartKey(branchId), it.body.data.id).apply()
            }
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun addToCart(cartId: String, request: AddToCartRequest): RepoResponse<GenericResponse<CartResponse>> {
        return try {
            RepoResponse.create(endpoints.addToCart(cartId, request))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun getCart(cartId: String): RepoResponse<GenericResponse<CartResponse>> {
        return try {
            RepoResponse.create(endpoints.getCart(cartId))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun changeQuantity(cartId: String, key: String, delta: Int): RepoResponse<GenericResponse<CartResponse>> {
        return try {
            // The body is {"delta": delta}, so -1 lowers the line by one and 2 raises it by two.
            RepoResponse.create(endpoints.changeQuantity(cartId, key, mapOf("delta" to delta)))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun removeItem(cartId: String, key: String): RepoResponse<GenericResponse<CartResponse>> {
        return try {
            RepoResponse.create(endpoints.removeItem(cartId, key))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun refreshCart(request: RefreshCartRequest): RepoResponse<GenericResponse<List<IssueMessage>>> {
        return try {
            RepoResponse.create(endpoints.refreshCart(request))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    /**
     * Each branch gets its own key, so switching branches keeps each branch's cart id apart.
     */
    private fun cartKey(branchId: String) = "cart_id_$branchId"
}
