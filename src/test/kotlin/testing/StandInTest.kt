package testing

import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.auth.AuthRemoteDataSource
import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.basket.models.AddToCartRequest
import com.elnevik.storefrontapp.data.remote.BASE_URL_PROPERTY
import com.elnevik.storefrontapp.data.store.StoreDataSource
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer

/** Runs the app (its Application starts the Koin graph) against a fresh shop server stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {
    protected val server = ShopServer().start()

    @Before
    fun pointAppAtStandIn() {
        getKoin().setProperty(BASE_URL_PROPERTY, server.url)
    }

    @After
    fun stopStandIn() {
        stopKoin()
        server.stop()
    }

    protected inline fun <reified T : Any> get(): T = getKoin().get(T::class)

    /** Signs the seeded shopper in the way the app does: a code sent by SMS, then typed in. */
    protected fun signIn(phone: String = "+962790000001") = runBlocking {
        val auth = get<AuthDataSource>()
        auth.loginByPhone(phone)
        auth.verifyCode(phone, server.shop.codeFor(phone)!!)
    }

    /** Signs the seeded shopper in, with [pks] (product pk to quantity) in the current branch's cart. */
    protected fun shopperWith(vararg pks: Pair<Int, Int>) = runBlocking {
        signIn()
        val store = get<StoreDataSource>()
        store.getStoreInfo(false)
        val basket = get<BasketDataSource>()
        basket.initializeCart(store.getCurrentBranchId())
        val cartId = basket.getCartId(store.getCurrentBranchId())!!
        pks.forEach { (pk, quantity) -> basket.addToCart(cartId, AddToCartRequest("1", pk, quantity, custom_fields = emptyList())) }
    }

    /** Ends the kept session on the server, as when it expires. */
    protected fun expireSession() = server.shop.signOut(get<SharedPreferences>().getString(AuthRemoteDataSource.TOKEN, null))

    /** Runs the main looper until [condition] holds, while the stand-in answers on its threads. */
    protected fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(5)
        }
    }

    /** The texts a screen shows, one visible TextView a line. */
    protected fun shownText(view: View): List<String> = when {
        !view.isVisible -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { shownText(view.getChildAt(it)) }
        else -> emptyList()
    }
}
