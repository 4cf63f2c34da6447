package com.elnevik.storefrontapp.data.basket

import com.elnevik.storefrontapp.data.basket.models.AddToCartRequest
import com.elnevik.storefrontapp.data.basket.models.CartResponse
import com.elnevik.storefrontapp.data.basket.models.IssueMessage
import com.elnevik.storefrontapp.data.basket.models.RefreshCartRequest
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

interface BasketDataSource {
    /** The cart kept on this device for [branchId], or null when it has none yet. */
    fun getCartId(branchId: String): String?

    /** Creates a cart for [branchId] and keeps its id. */
    suspend fun initializeCart(branchId: String): RepoResponse<GenericResponse<CartResponse>>

    /** Adds an item to the cart, or replaces the line named by the request's key. */
    suspend fun addToCart(cartId: String, request: AddToCartRequest): RepoResponse<GenericResponse<CartResponse>>

    suspend fun getCart(cartId: String): RepoResponse<GenericResponse<CartResponse>>

    /** Changes the line's quantity by [delta]; a line that reaches 0 leaves the cart. */
    suspend fun changeQuantity(cartId: String, key: String, delta: Int): RepoResponse<GenericResponse<CartResponse>>

    suspend fun removeItem(cartId: String, key: String): RepoResponse<GenericResponse<CartResponse>>

    /** Checks the cart against the stock: one message for each line it can no longer fill. */
    suspend fun refreshCart(request: RefreshCartRequest): RepoResponse<GenericResponse<List<IssueMessage>>>
}
