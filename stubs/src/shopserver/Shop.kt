// Stand-in for the shop's server (see ShopServer): the store's state, kept in memory and seeded
// from shop-seed.json, and the rules that compute every answer from it.
package shopserver

import app.extension.MoshiExtensions
import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.ads.AdBanner
import com.elnevik.storefrontapp.data.auth.models.UserProfile
import com.elnevik.storefrontapp.data.basket.models.AddToCartRequest
import com.elnevik.storefrontapp.data.basket.models.CartItem
import com.elnevik.storefrontapp.data.basket.models.CartResponse
import com.elnevik.storefrontapp.data.basket.models.CustomFieldsRequest
import com.elnevik.storefrontapp.data.basket.models.IssueMessage
import com.elnevik.storefrontapp.data.checkout.models.AddPaymentResponse
import com.elnevik.storefrontapp.data.checkout.models.AddressCountry
import com.elnevik.storefrontapp.data.checkout.models.PaymentCheckoutIdResponse
import com.elnevik.storefrontapp.data.checkout.models.CreateOrderRequest
import com.elnevik.storefrontapp.data.checkout.models.CreateOrderResponse
import com.elnevik.storefrontapp.data.checkout.models.DeliveryMethodResponse
import com.elnevik.storefrontapp.data.checkout.models.PaymentMethod
import com.elnevik.storefrontapp.data.checkout.models.ShippingRateResponse
import com.elnevik.storefrontapp.data.ordershistory.models.OrderHistoryItem
import com.elnevik.storefrontapp.data.ordershistory.models.OrderLine
import com.elnevik.storefrontapp.data.ordershistory.models.shipmentItem
import com.elnevik.storefrontapp.data.product.models.Collections
import com.elnevik.storefrontapp.data.product.models.CustomField
import com.elnevik.storefrontapp.data.product.models.Product
import com.elnevik.storefrontapp.data.store.models.Branch
import com.elnevik.storefrontapp.data.store.models.Store
import com.elnevik.storefrontapp.data.trackingorder.LastOrderResponse
import java.time.LocalDate
import java.util.UUID
import kotlin.math.roundToInt
import kotlin.random.Random

/** A refusal of the shop's rules; the server answers it with [code] and a JSON error body. */
class ShopError(val code: Int, message: String, val validation: Map<String, String>? = null) : Exception(message)

class Shop(seedJson: String) {

    class SeedBranch(val id: String, val name: String, val currency: String, val rate: Double)
    class SeedCollection(val slug: String, val name: String, val type: String, val pk: Int, val featured: Boolean = false, val products: List<Int>)
    class SeedRate(val id: String, val name: String, val price: Double, val country: String)
    class SeedPlace(val country: String, val city: String, val lat: Double, val lng: Double)
    class SeedOrder(val state: String, val lines: List<List<Int>>, val cancelled: Boolean = false, val tracking: String? = null)
    class SeedUser(
        val phone: String, val firstName: String?, val lastName: String?, val email: String?, val password: String?,
        val addresses: List<Address> = emptyList(), val orders: List<SeedOrder> = emptyList()
    )
    class SeedField(val deliveryMethods: List<String>, val field: CustomField)
    class Seed(
        val store: Store, val baseCurrency: String, val branches: List<SeedBranch>, val banner: AdBanner,
        val products: List<Product>, val related: Map<String, List<Int>>, val collections: List<SeedCollection>,
        val countries: List<AddressCountry>, val places: List<SeedPlace>, val shippingRates: List<SeedRate>,
        val deliveryMethods: DeliveryMethodResponse, val bookableDays: Int, val paymentMethods: List<PaymentMethod>,
        val orderCustomFields: List<SeedField>, val minimumOrder: Double, val coupons: Map<String, Int>, val users: List<SeedUser>
    )

    class User(
        var phone: String, var firstName: String?, var lastName: String?, var email: String?, var password: String?,
        val addresses: MutableList<Address> = mutableListOf(), val orders: MutableList<Order> = mutableListOf()
    ) {
        fun profile() = UserProfile(false, firstName, lastName, email, phone)
    }

    class Order(
        val id: Int, val createdAt: String, var state: String, val cancelled: Boolean, val lines: List<OrderedLine>,
        val total: Double, val currency: String, val tracking: String?
    )

    /** An order's line as the shopper sees it, with the product (or variant) it was for. */
    data class OrderedLine(val productPk: Int, val line: OrderLine)

    class Line(val key: String, val productPk: Int, var quantity: Int, val fields: List<CustomFieldsRequest>)
    class Cart(val id: String, val branch: SeedBranch, val lines: MutableList<Line> = mutableListOf())
    class PendingOrder(val id: Int, val cartId: String, val request: CreateOrderRequest, val priced: CreateOrderResponse)

    val seed: Seed = MoshiExtensions.moshi.adapter(Seed::class.java).fromJson(seedJson)!!
    private val sessions = mutableMapOf<String, User>()
    private val codes = mutableMapOf<String, String>()
    private val carts = mutableMapOf<String, Cart>()
    private val pending = mutableMapOf<Int, PendingOrder>()
    private var nextOrderId = 1001
    private var nextAddressId = 1
    val users = seed.users.map { u ->
        User(u.phone, u.firstName, u.lastName, u.email, u.password).also { user ->
            u.addresses.asReversed().forEach { addAddress(user, it) }
            u.orders.forEachIndexed { i, o ->
                val lines = o.lines.map { (pk, quantity) -> OrderedLine(pk, OrderLine(product(pk).name, quantity, unitPrice(product(pk)) * quantity)) }
                user.orders.add(0, Order(nextOrderId++, LocalDate.of(2026, 11, 1).plusDays(i.toLong()).toString(), o.state,
                    o.cancelled, lines, money(lines.sumOf { it.line.price ?: 0.0 }), seed.baseCurrency, o.tracking))
            }
        }
    }.associateBy { it.phone }.toMutableMap()


    // Sign-in

    /** The code last sent to [phone]: what the shopper would read in the SMS. */
    fun codeFor(phone: String): String? = codes[phone]

    fun sendCode(phone: String): Map<String, Any> {
        if (phone.length < 8) throw ShopError(422, "Invalid phone number")
        codes[phone] = Random.nextInt(1000, 10000).toString()
        return mapOf("phone" to phone)
    }

    fun verifyCode(phone: String, code: String): Pair<String, User> {
        if (codes[phone] == null || codes[phone] != code) throw ShopError(422, "Wrong code")
        codes.remove(phone)
        val user = users.getOrPut(phone) { User(phone, null, null, null, null) }
        return UUID.randomUUID().toString().also { sessions[it] = user } to user
    }

    fun user(token: String?): User? = token?.let { sessions[it] }

    fun signedIn(token: String?): User = user(token) ?: throw ShopError(401, "Sign in first")

    fun signOut(token: String?) {
        sessions.remove(token)
    }

    // Store and prices

    fun branch(id: String?): SeedBranch = seed.branches.firstOrNull { it.id == id } ?: seed.branches.first()

    fun store(branchId: String?) = seed.store.copy(
        currency = branch(branchId).currency,
        minimumOrder = money(seed.minimumOrder * branch(branchId).rate),
        branches = seed.branches.map { Branch(it.id, it.name) }
    )

    fun rate(from: String, to: String): Double {
        fun of(currency: String) = seed.branches.firstOrNull { it.currency == currency }?.rate
            ?: throw ShopError(404, "Unknown currency $currency")
        return of(to) / of(from)
    }

    fun product(pk: Int): Product = seed.products.firstOrNull { it.pk == pk }
        ?: seed.products.flatMap { it.variants.orEmpty() }.firstOrNull { it?.pk == pk }
        ?: throw ShopError(404, "No product $pk")

    private fun parent(product: Product) = product.parent_pk?.let { product(it) } ?: product

    /**
     * A product priced in the base currency: fresh copies, so the app's conversion never reaches
     * the seed. A product without a parent is its own parent.
     */
    fun priced(product: Product): Product = product.copy(
        parent_pk = product.parent_pk ?: product.pk,
        price = product.price?.copy(currency = seed.baseCurrency, finalCurrency = seed.baseCurrency),
        variants = product.variants?.map { it?.let(::priced) },
        customFields = product.customFields?.map { it.copy(options = it.options?.map { o -> o.copy() }) }?.toMutableList()
    )

    private fun unitPrice(product: Product) =
        product.promotions?.getNewPrice() ?: product.price?.getAmount() ?: 0.0

    fun related(pk: Int) = seed.related[product(pk).pk.toString()].orEmpty().map { priced(product(it)) }

    fun collections(type: String?) = seed.collections.filter { type == null || it.type == type }.map {
        Collections(it.products.map { pk -> priced(product(pk)) }, it.featured, it.slug, it.name, it.type, null, it.pk)
    }

    fun products(slug: String, query: String?): List<Product> {
        val all = if (slug.isEmpty()) seed.products
        else seed.collections.firstOrNull { it.slug == slug }?.products?.map(::product)
            ?: throw ShopError(404, "No collection $slug")
        return all.filter { query == null || it.name.orEmpty().contains(query, ignoreCase = true) }.map(::priced)
    }

    // Carts

    fun newCart(branchId: String?): CartResponse {
        val cart = Cart(UUID.randomUUID().toString(), branch(branchId))
        carts[cart.id] = cart
        return cartResponse(cart)
    }

    fun cart(id: String?): Cart = carts[id] ?: throw ShopError(404, "No cart $id")

    /** What [fields] add to one unit: the chosen options' prices, or a filled text field's flat price. */
    private fun surcharges(product: Product, fields: List<CustomFieldsRequest>): Map<String, Double> =
        parent(product).customFields.orEmpty().associate { field ->
            val values = fields.firstOrNull { it.id == field.id }?.value.orEmpty().filter { it.isNotBlank() }
            field.id.orEmpty() to
                    if (!field.options.isNullOrEmpty()) field.options!!.filter { it.id in values }.sumOf { it.price ?: 0.0 }
                    else if (values.isNotEmpty()) field.flatPrice ?: 0.0 else 0.0
        }

    private fun lineTotal(line: Line): Double {
        val product = product(line.productPk)
        return (unitPrice(product) + surcharges(product, line.fields).values.sum()) * line.quantity
    }

    private fun checkStock(productPk: Int, quantity: Int) {
        val product = product(productPk)
        if (product.trackQuantity == true && quantity > (product.quantity ?: 0))
            throw ShopError(409, if ((product.quantity ?: 0) <= 0) "${product.name} is out of stock" else "Only ${product.quantity} left of ${product.name}")
    }

    fun cartResponse(cart: Cart): CartResponse {
        val items = cart.lines.map { line ->
            val product = product(line.productPk)
            val fields = parent(product).customFields.orEmpty().filter { f -> line.fields.any { it.id == f.id } }.map { f ->
                f.copy(value = line.fields.first { it.id == f.id }.value, options = f.options?.map { it.copy() })
            }
            CartItem(line.key, line.quantity, priced(product), fields, money(lineTotal(line) * cart.branch.rate))
        }
        return CartResponse(cart.id, items, cart.lines.sumOf { it.quantity }, money(cart.lines.sumOf(::lineTotal) * cart.branch.rate), cart.branch.currency)
    }

    /** Adds the item, or replaces the line named by request.key; the same product with the same choices merges. */
    fun addToCart(cartId: String, request: AddToCartRequest): CartResponse {
        val cart = cart(cartId)
        val replaced = request.key?.let { key -> cart.lines.firstOrNull { it.key == key } ?: throw ShopError(404, "No cart item $key") }
        val same = cart.lines.firstOrNull { it !== replaced && it.productPk == request.product_pk && it.fields == request.custom_fields }
        val quantity = request.quantity + (same?.quantity ?: 0)
        if (request.quantity < 1) throw ShopError(422, "Quantity must be at least 1")
        checkStock(request.product_pk, quantity)
        val index = replaced?.let { cart.lines.indexOf(it) } ?: cart.lines.size
        replaced?.let { cart.lines.remove(it) }
        if (same != null) same.quantity = quantity
        else cart.lines.add(index.coerceAtMost(cart.lines.size), Line(UUID.randomUUID().toString().take(8), request.product_pk, quantity, request.custom_fields))
        return cartResponse(cart)
    }

    /** Changes a line's quantity by [delta]; a line that reaches 0 leaves the cart. */
    fun changeQuantity(cartId: String, key: String, delta: Int): CartResponse {
        val cart = cart(cartId)
        val line = cart.lines.firstOrNull { it.key == key } ?: throw ShopError(404, "No cart item $key")
        if (line.quantity + delta <= 0) cart.lines.remove(line)
        else {
            if (delta > 0) checkStock(line.productPk, line.quantity + delta)
            line.quantity += delta
        }
        return cartResponse(cart)
    }

    fun removeFromCart(cartId: String, key: String): CartResponse {
        val cart = cart(cartId)
        if (!cart.lines.removeIf { it.key == key }) throw ShopError(404, "No cart item $key")
        return cartResponse(cart)
    }

    /** A message for each line the stock can no longer fill. */
    fun cartIssues(cartId: String?): List<IssueMessage> = cart(cartId).lines.mapNotNull { line ->
        runCatching { checkStock(line.productPk, line.quantity) }.exceptionOrNull()
            ?.let { IssueMessage(mutableListOf(it.message!!), line.key) }
    }

    // Addresses

    /** Stores [address] at the top of [user]'s addresses, under its id or a new one. */
    fun addAddress(user: User, address: Address): Address {
        val country = seed.countries.firstOrNull { it.code == address.countryCode }
        val city = country?.cities?.firstOrNull { it.code == address.cityCode }
        if (address.firstName.isNullOrBlank() || address.addressLine1.isNullOrBlank() || city == null)
            throw ShopError(422, "The address is incomplete", mapOf("ADDRESS" to "Give a name, a street and a city the store delivers to"))
        val stored = address.copy(
            id = address.id ?: nextAddressId++, isSelected = false, countryName = country.name,
            cityName = city.name
        )
        user.addresses.add(0, stored)
        return stored
    }

    // Orders

    private fun historyItem(order: Order) = OrderHistoryItem(
        order.id, order.createdAt, order.state, order.total, order.currency, order.lines.map { it.line },
        order.tracking?.let { listOf(shipmentItem(it)) }
    )

    /** A page of [user]'s orders, newest first; the marker is where the next page starts. */
    fun history(user: User, pageSize: Int, marker: Int?, activeOnly: Boolean): Pair<Int?, List<OrderHistoryItem>> {
        val orders = user.orders.filter { !activeOnly || !it.cancelled }
        val from = marker ?: 0
        val page = orders.drop(from).take(pageSize)
        return (if (from + pageSize < orders.size) from + pageSize else null) to page.map(::historyItem)
    }

    fun lastOrder(user: User): LastOrderResponse {
        val order = user.orders.firstOrNull() ?: throw ShopError(404, "No orders yet")
        return LastOrderResponse(order.id, order.state, order.cancelled, order.createdAt, order.total, order.currency, order.lines.map { it.line })
    }

    /** Puts [orderId]'s items into the cart, after emptying it unless [keepBasket]. */
    fun reorder(user: User, orderId: Int, cartId: String?, keepBasket: Boolean): CartResponse {
        val order = user.orders.firstOrNull { it.id == orderId } ?: throw ShopError(404, "No order $orderId")
        val cart = cart(cartId)
        if (!keepBasket) cart.lines.clear()
        order.lines.forEach { (pk, line) ->
            val same = cart.lines.firstOrNull { it.productPk == pk && it.fields.isEmpty() }
            if (same != null) same.quantity += line.quantity ?: 1
            else cart.lines.add(Line(UUID.randomUUID().toString().take(8), pk, line.quantity ?: 1, emptyList()))
        }
        return cartResponse(cart)
    }

    // Checkout

    /** The store's delivery methods; visits and pick-ups can be booked on the next bookableDays days. */
    fun deliveryMethods(): DeliveryMethodResponse {
        val days = (1..seed.bookableDays).map { LocalDate.now().plusDays(it.toLong()).toString() }
        return seed.deliveryMethods.copy(
            storeVisit = seed.deliveryMethods.storeVisit?.copy(schedule = days),
            storePickup = seed.deliveryMethods.storePickup?.copy(schedule = days)
        )
    }

    /** The order fields asked for with [deliveryMethod]; a payment method asks for none of its own. */
    fun orderCustomFields(deliveryMethod: String) =
        seed.orderCustomFields.filter { deliveryMethod in it.deliveryMethods }.map { it.field.copy(options = it.field.options?.map { o -> o.copy() }) }

    fun shippingRates(cartId: String?, country: String?): List<ShippingRateResponse> {
        val cart = cart(cartId)
        return seed.shippingRates.filter { it.country == country }
            .map { ShippingRateResponse(it.id, it.name, money(it.price * cart.branch.rate), cart.branch.currency) }
    }

    /** Prices the cart with what the checkout chose; a refused coupon comes back as validCouponCode false. */
    fun createOrder(request: CreateOrderRequest): CreateOrderResponse {
        val cart = cart(request.cartId)
        if (cart.lines.isEmpty()) throw ShopError(422, "The cart is empty", mapOf("CART_ISSUE" to "The cart is empty"))
        if ((request.note?.length ?: 0) > 250)
            throw ShopError(422, "The note is too long", mapOf("NOTE_TOO_LONG" to "Keep the note under 250 characters"))
        val subtotal = money(cart.lines.sumOf(::lineTotal) * cart.branch.rate)
        val minimum = money(seed.minimumOrder * cart.branch.rate)
        if (subtotal < minimum) throw ShopError(
            422, "Minimum order", mapOf("MINIMUM_AMOUNT" to "The minimum order is %.2f %s".format(minimum, cart.branch.currency))
        )
        val percent = request.couponCode?.takeIf { it.isNotBlank() }?.let { seed.coupons[it.uppercase()] }
        val shipping = if (request.deliveryMethod == "store_delivery")
            shippingRates(cart.id, request.country).firstOrNull { it.id == request.shippingRateId }?.price ?: 0.0 else 0.0
        val discount = money(subtotal * (percent ?: 0) / 100)
        val priced = CreateOrderResponse(
            nextOrderId++, subtotal, shipping, discount, money(subtotal - discount + shipping), cart.branch.currency,
            if (request.couponCode.isNullOrBlank()) null else percent != null
        )
        pending[priced.orderId!!] = PendingOrder(priced.orderId, cart.id, request, priced)
        return priced
    }

    /** Turns a created order into [user]'s newest order and empties its cart. */
    fun placeOrder(user: User, orderId: Int?): Map<String, Any> {
        val order = pending[orderId] ?: throw ShopError(404, "No created order $orderId")
        val errors = mutableMapOf<String, String>()
        if (order.request.deliveryMethod == null) errors["DELIVERY_METHOD"] = "Choose how the order reaches you"
        if (order.request.paymentMethod == null) errors["PAYMENT_METHOD"] = "Choose how to pay"
        if (cartIssues(order.cartId).isNotEmpty()) errors["CART_ISSUE"] = "Some items are no longer available"
        if (errors.isNotEmpty()) throw ShopError(422, errors.values.first(), errors)
        val cart = cart(order.cartId)
        val lines = cart.lines.map { OrderedLine(it.productPk, OrderLine(product(it.productPk).name, it.quantity, money(lineTotal(it) * cart.branch.rate))) }
        user.orders.add(0, Order(order.id, LocalDate.now().toString(), "placed", false, lines, order.priced.total!!, cart.branch.currency, null))
        cart.lines.clear()
        pending.remove(orderId)
        return mapOf("orderId" to order.id)
    }

    private class Payment(val id: String, val orderId: Int, var status: String, val code: String?)
    private val payments = mutableMapOf<String, Payment>()

    /** A card payment stand-in: a token starting "3ds" waits for the code that paymentCode gives. */
    fun addPayment(orderId: Int, cardToken: String): AddPaymentResponse {
        if (orderId !in pending) throw ShopError(404, "No created order $orderId")
        val secure = cardToken.startsWith("3ds")
        val payment = Payment(UUID.randomUUID().toString(), orderId, if (secure) "pending" else "paid",
            if (secure) Random.nextInt(100000, 1000000).toString() else null)
        payments[payment.id] = payment
        return AddPaymentResponse(payment.status, payment.id)
    }

    fun paymentCode(paymentId: String): String? = payments[paymentId]?.code

    fun verify3DSecure(paymentId: String, code: String): AddPaymentResponse {
        val payment = payments[paymentId] ?: throw ShopError(404, "No payment $paymentId")
        if (payment.code != code) throw ShopError(422, "Wrong code")
        payment.status = "paid"
        return AddPaymentResponse(payment.status, payment.id)
    }

    fun checkoutId(orderId: Int): PaymentCheckoutIdResponse {
        if (orderId !in pending) throw ShopError(404, "No created order $orderId")
        return PaymentCheckoutIdResponse("chk-$orderId-${UUID.randomUUID().toString().take(8)}")
    }

    fun nearestPlace(lat: Double, lng: Double) =
        seed.places.minByOrNull { (it.lat - lat) * (it.lat - lat) + (it.lng - lng) * (it.lng - lng) }!!

    private fun money(amount: Double) = (amount * 100).roundToInt() / 100.0
}
