package start

import com.elnevik.storefrontapp.fashion.FashionAppActivity
import com.makane.superchickenjo.R
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import testing.StandInTest

/**
 * The README's start command (not part of the test run): starts the shop server stand-in, opens
 * the app's activity under Robolectric and prints what its first screen shows.
 */
class StartApp : StandInTest() {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(FashionAppActivity::class.java).setup().get()
        waitUntil { activity.findViewById<TextView>(R.id.storeName).text.isNotEmpty() }
        println("Shop server stand-in: ${server.url}")
        println(shownText(activity.window.decorView).joinToString("\n", "---- first screen ----\n"))
    }
}
