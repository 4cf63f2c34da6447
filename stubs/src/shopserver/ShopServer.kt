// Stand-in for the shop's server, which cannot be had here: an HTTP server on this machine's
// loopback, on a free port, that answers every endpoint of ApiEndpoints from Shop's in-memory
// state. Tests and the README's start command run it and point the app's base URL at it.
package shopserver

import app.extension.MoshiExtensions
import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.address.models.AddressListResponse
import com.elnevik.storefrontapp.data.basket.models.AddToCartRequest
import com.elnevik.storefrontapp.data.basket.models.RefreshCartRequest
import com.elnevik.storefrontapp.data.checkout.models.AddPaymentRequest
import com.elnevik.storefrontapp.data.checkout.models.CreateOrderRequest
import com.elnevik.storefrontapp.data.checkout.models.GeocodingResponse
import com.elnevik.storefrontapp.data.checkout.models.PaymentMethodsResponse
import com.elnevik.storefrontapp.data.checkout.models.PlaceOrderRequest
import com.elnevik.storefrontapp.data.checkout.models.ShippingRateRequest
import com.elnevik.storefrontapp.data.checkout.models.Verify3DSecureRequest
import com.elnevik.storefrontapp.data.auth.models.LoginResponse
import com.elnevik.storefrontapp.data.auth.models.UserProfile
import com.elnevik.storefrontapp.data.ordershistory.models.OrderHistoryResponse
import com.elnevik.storefrontapp.data.ordershistory.models.ReorderRequest
import com.elnevik.storefrontapp.data.ordershistory.models.ReorderResponse
import com.elnevik.storefrontapp.data.product.models.ListProducts
import com.elnevik.storefrontapp.data.product.models.Product
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/**
 * Serves JSON over HTTP on the loopback address, on a port picked when the object is built, so url
 * is valid before start, though requests are only answered after start. Each request under /api/
 * becomes a Call holding the method, the non-empty path segments, the URL-decoded query, the body
 * text and the token with any "Bearer " prefix removed. The routes table is searched in insertion
 * order, with "*" matching any one segment, and the first match asks Shop for the result. Requests
 * run one at a time under a lock on shop, even with four pool threads. A result is wrapped as
 * {"data": ...} with status 200 unless it is Raw; a ShopError sends its own code with message and
 * validation; any other exception sends 400 with its message or class name.
 */
class ShopServer(seedJson: String = ShopServer::class.java.getResource("/shop-seed.json")!!.readText()) {

    val shop = Shop(seedJson)
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val moshi = MoshiExtensions.moshi

    /** The base URL the app's Retrofit points at. */
    val url: String get() = "http://${http.address.hostString}:${http.address.port}/api/"

    fun start(): ShopServer = apply {
        http.createContext("/api/") { exchange -> synchronized(shop) { answer(exchange) } }
        http.executor = Executors.newFixedThreadPool(4)
        http.start()
    }

    fun stop() = http.stop(0)

    private class Call(val method: String, val path: List<String>, val query: Map<String, String>, val body: String, val token: String?) {
        fun int(name: String) = query[name]?.toIntOrNull()
    }

    private fun <T> Call.read(type: Class<T>): T =
        moshi.adapter(type).fromJson(body) ?: throw ShopError(400, "Missing body")

    private fun Call.field(name: String): String =
        (moshi.adapter(Map::class.java).fromJson(body)?.get(name) as? String) ?: throw ShopError(400, "Missing $name")

    private fun answer(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val call = Call(
            exchange.requestMethod,
            uri.path.removePrefix("/api/").split('/').filter { it.isNotEmpty() },
            uri.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
                val (k, v) = it.split('=', limit = 2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            },
            exchange.requestBody.readBytes().decodeToString(),
            exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        )
        val (code, json) = try {
            val result = route(call)
            200 to if (result is Raw) toJson(result.value) else """{"data":${toJson(result)}}"""
        } catch (e: ShopError) {
            e.code to toJson(mapOf("message" to e.message, "validation" to e.validation))
        } catch (e: Exception) {
            400 to toJson(mapOf("message" to (e.message ?: e.javaClass.simpleName)))
        }
        val bytes = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** An answer sent as it is, without the {"data": ...} envelope. */
    private class Raw(val value: Any?)

    private fun toJson(value: Any?): String = when (value) {
        null -> "null"
        is List<*> -> value.joinToString(",", "[", "]") { toJson(it) }
        is Map<*, *> -> value.entries.filter { it.value != null }
            .joinToString(",", "{", "}") { "${toJson(it.key.toString())}:${toJson(it.value)}" }
        else -> moshi.adapter(value.javaClass).toJson(value)
    }

    private fun Call.page(items: List<Product>): ListProducts {
        val from = int("marker") ?: 0
        val size = int("page_size") ?: items.size
        return ListProducts(items.drop(from).take(size), if (from + size < items.size) from + size else null)
    }

    private val Call.user get() = shop.signedIn(token)

    /** The endpoints, by method and path; a "*" segment matches any one segment of the path. */
    private val routes: Map<String, Call.() -> Any?> = linkedMapOf(
        "GET store" to { shop.store(query["branch"]) },
        "GET ads/banner" to { shop.seed.banner },
        "GET currency/rate" to { shop.rate(query["from"].orEmpty(), query["to"].orEmpty()) },
        "GET collections/extended" to { shop.collections(null) },
        "GET collections" to { shop.collections(query["type"]) },
        "GET products" to { page(shop.products(query["collection"].orEmpty(), null)) },
        "GET products/search" to { page(shop.products("", query["q"])) },
        "GET products/*" to { shop.priced(shop.product(path[1].toInt())) },
        "GET products/*/related" to { shop.related(path[1].toInt()) },

        // No token is a guest; a token the shop no longer knows is an expired session.
        "GET profile" to { if (token == null) UserProfile(isGuest = true) else user.profile() },
        "POST auth/phone" to { shop.sendCode(field("phone")) },
        "POST auth/verify" to {
            shop.verifyCode(field("phone"), field("code")).let { (token, user) -> LoginResponse(token, user.profile()) }
        },

        "POST auth/logout" to { shop.signOut(token); mapOf("signedOut" to true) },
        "PUT profile" to {
            read(UserProfile::class.java).let { user.apply { firstName = it.firstName; lastName = it.lastName; email = it.email; phone = it.phone ?: phone } }.profile()
        },
        "POST profile/password" to {
            if (user.password != null && field("current") != user.password)
                throw ShopError(422, "The current password is wrong")
            if (field("new").length < 6) throw ShopError(422, "Use at least 6 characters")
            user.password = field("new")
            mapOf("changed" to true)
        },
        "POST carts" to { shop.newCart(field("branch")) },
        "POST carts/*/items" to { shop.addToCart(path[1], read(AddToCartRequest::class.java)) },
        "GET carts/*" to { shop.cartResponse(shop.cart(path[1])) },
        "POST carts/*/items/*/quantity" to {
            shop.changeQuantity(path[1], path[3], (moshi.adapter(Map::class.java).fromJson(body)?.get("delta") as? Double)?.toInt() ?: 0)
        },
        "DELETE carts/*/items/*" to { shop.removeFromCart(path[1], path[3]) },
        "POST carts/refresh" to { shop.cartIssues(read(RefreshCartRequest::class.java).cartId) },

        "GET addresses" to {
            val all = user.addresses
            val from = int("marker") ?: 0
            val size = int("page_size") ?: all.size
            AddressListResponse(if (from + size < all.size) from + size else null, all.drop(from).take(size))
        },
        "POST addresses" to { shop.addAddress(user, read(Address::class.java).copy(id = null)) },
        "PUT addresses/*" to {
            val index = user.addresses.indexOfFirst { it.id == path[1].toInt() }
            if (index < 0) throw ShopError(404, "No address ${path[1]}")
            val edited = read(Address::class.java).copy(id = path[1].toInt())
            shop.addAddress(user, edited).also { user.addresses.removeAt(index + 1) }
        },
        "DELETE addresses/*" to {
            user.addresses.apply { if (!removeIf { it.id == path[1].toInt() }) throw ShopError(404, "No address ${path[1]}") }
        },

        "GET orders" to {
            shop.history(user, int("page_size") ?: 10, int("marker"), query["filter"] == "active")
                .let { (marker, items) -> OrderHistoryResponse(marker, items) }
        },
        "GET orders/last" to { shop.lastOrder(user) },
        "POST orders/reorder" to {
            read(ReorderRequest::class.java).let { shop.reorder(user, it.orderId, it.cartId, it.keepBasket) }
                .let { ReorderResponse(it.id, it.itemsCount) }
        },

        "POST checkout/shipping-rates" to { read(ShippingRateRequest::class.java).let { shop.shippingRates(it.cartId, it.country) } },
        "GET checkout/delivery-methods" to { shop.deliveryMethods() },
        "GET checkout/payment-methods" to { PaymentMethodsResponse(shop.seed.paymentMethods) },
        "GET checkout/custom-fields" to { shop.orderCustomFields(query["delivery_method"].orEmpty()) },
        "POST checkout/orders" to { shop.createOrder(read(CreateOrderRequest::class.java)) },
        "POST checkout/place" to { shop.placeOrder(user, read(PlaceOrderRequest::class.java).orderId) },
        "POST checkout/payments" to { read(AddPaymentRequest::class.java).let { shop.addPayment(it.orderId, it.cardToken) } },
        "POST checkout/payments/verify" to { read(Verify3DSecureRequest::class.java).let { shop.verify3DSecure(it.paymentId, it.code) } },
        "GET checkout/orders/*/checkout-id" to { shop.checkoutId(path[2].toInt()) },
        "GET countries" to { shop.seed.countries },
        "GET geocode" to {
            shop.nearestPlace(query["lat"]!!.toDouble(), query["lng"]!!.toDouble()).let { Raw(GeocodingResponse(it.country, it.city)) }
        }
    )

    private fun route(call: Call): Any? {
        val route = routes.entries.firstOrNull { (key, _) ->
            val (method, path) = key.split(' ')
            val segments = path.split('/')
            method == call.method && segments.size == call.path.size &&
                    segments.indices.all { segments[it] == "*" || segments[it] == call.path[it] }
        } ?: throw ShopError(404, "No endpoint ${call.method} /${call.path.joinToString("/")}")
        return route.value(call)
    }
}
