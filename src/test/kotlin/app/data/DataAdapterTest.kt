/*
 * Under Robolectric, checks that a data adapter stores the model it is given, shares its notifier
 * with its view state and invalidates its host widget. It also checks that this works with no
 * host, and that a data observer's change reaches the widget's refresh listener exactly once.
 */
package app.data

import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tb.DataModel

@RunWith(RobolectricTestRunner::class)
class DataAdapterTest {
    /**
     * One widget built on the test application serves as the host in both tests.
     */
    private val widget = Widget(RuntimeEnvironment.getApplication())

    @Test
    fun setDataStoresTheModelAndInvalidatesTheHost() {
        val adapter = DataAdapter(widget)
        val model = DataModel()
        assertFalse(shadowOf(widget).wasInvalidated())
        adapter.setData(model)
        assertSame(model, adapter.notifier.model)
        assertSame(adapter.notifier, adapter.state.notifier)
        assertTrue(shadowOf(widget).wasInvalidated())
        // With a null host the model must still be stored. There is no widget whose invalidation
        // could be checked.
        val hostless = DataAdapter(null)
        hostless.setData(model)
        assertSame(model, hostless.notifier.model)
    }

    @Test
    fun observedChangeReachesTheWidgetsListener() {
        var refreshed = 0
        widget.listener = object : Widget.Listener {
            override fun onRefresh() {
                refreshed++
            }
        }
        DataObserver(widget).onChanged()
        assertTrue(refreshed == 1)
    }
}
