package testing

import org.robolectric.RuntimeEnvironment
import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.common.commonRepositoryModule
import com.elnevik.storefrontapp.data.remote.BASE_URL_PROPERTY
import com.elnevik.storefrontapp.data.remote.dataSourceModule
import com.elnevik.storefrontapp.data.remote.networkModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import shopserver.ShopServer

/** Runs the app's Koin graph against a fresh shop server stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {
    protected val server = ShopServer().start()

    @Before
    fun pointAppAtStandIn() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(networkModule, dataSourceModule, commonRepositoryModule)
        }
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
}
