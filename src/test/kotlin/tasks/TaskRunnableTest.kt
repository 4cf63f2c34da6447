/*
 * Robolectric tests of TaskRunnable. Each test builds one from a target, an argument and an int,
 * calls run() once, and checks the effect on the target. The effects checked are: a job finished
 * without reschedule, a deferred provider filled once, a pending queue kept or drained, an event
 * handed to a map entry's listener, items added to a list adapter, a mediator given its source's
 * value, and the soft keyboard shown.
 */
package tasks

import android.app.job.JobParameters
import android.content.Context
import android.widget.EditText
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import base.BaseListAdapter
import base.BaseViewHolder
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import deferred.Completer
import events.Event
import events.EventListener
import inject.ValueProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import providers.DeferredProvider
import providers.PendingQueue

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun jobIsFinishedWithoutReschedule() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).get()
        // JobParameters has no public constructor. The one with the most parameters is opened and
        // fed zero, false, 0L or null by parameter type.
        val constructor = JobParameters::class.java.declaredConstructors.maxBy { it.parameterCount }.apply { isAccessible = true }
        val parameters = constructor.newInstance(*constructor.parameterTypes.map {
            when (it) { Int::class.java -> 0; Boolean::class.java -> false; Long::class.java -> 0L; else -> null }
        }.toTypedArray()) as JobParameters
        TaskRunnable(service, parameters, 1).run()
        // Robolectric's job-service shadow records the jobFinished call and its reschedule flag.
        assertTrue(shadowOf(service).isJobFinished)
        assertEquals(false, shadowOf(service).isRescheduleNeeded)
    }

    @Test
    fun deferredProviderIsProvidedOnce() {
        val handedOver = mutableListOf<ValueProvider<Any?>>()
        val provider = DeferredProvider<Any?>(object : Completer<Any?> {
            override fun complete(provider: ValueProvider<Any?>) { handedOver.add(provider) }
        })
        val value = ValueProvider<Any?> { "value" }
        TaskRunnable(provider, value, 2).run()
        assertEquals("value", provider.get())
        assertEquals(listOf(value), handedOver)
        // A second run on the same provider must fail with IllegalStateException, leaving the
        // first value in place.
        val failure = runCatching { TaskRunnable(provider, ValueProvider<Any?> { "again" }, 2).run() }.exceptionOrNull()
        assertEquals("provide() can be called only once.", (failure as IllegalStateException).message)
    }

    @Test
    fun queueKeepsProvidersUntilItHasValues() {
        val queue = PendingQueue<Any?>()
        val provider = ValueProvider<Any?> { 42 }
        // Before values is set, the provider itself waits in pending.
        TaskRunnable(queue, provider, 3).run()
        assertEquals(listOf(provider), queue.pending)
        queue.values = mutableListOf()
        // Once values is a list, the same run stores the provider's value, 42, instead.
        TaskRunnable(queue, provider, 3).run()
        assertEquals(listOf<Any?>(42), queue.values)
    }

    @Test
    fun listenerOfTheEntryGetsTheEvent() {
        val heard = mutableListOf<Event<Any?>>()
        val event = Event<Any?>("ping")
        // The entry's key is the listener. Its value plays no part in the assertion.
        TaskRunnable(mapOf(EventListener<Any?> { heard.add(it) } to "ignored").entries.single(), event, 4).run()
        assertSame(event, heard.single())
    }

    @Test
    fun adapterGetsItsItems() {
        val adapter = object : BaseListAdapter<Any?, BaseViewHolder<*>>() {
            // Throws because nothing here binds views; the test reads only the adapter's items.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> = throw UnsupportedOperationException()
        }
        TaskRunnable(adapter, listOf("a", "b"), 6).run()
        TaskRunnable(adapter, "c", 7).run()
        // "a" is already present, so the three runs leave a, b, c with no duplicate.
        TaskRunnable(adapter, "a", 7).run()
        assertEquals(listOf("a", "b", "c"), adapter.items)
    }

    @Test
    fun mediatorGetsTheSourcesValueAndKeyboardIsAskedFor() {
        val mediator = MediatorLiveData<Any?>()
        // Nothing observes the mediator, so the asserted value must be set directly by run.
        TaskRunnable(mediator, MutableLiveData<Any?>("typed"), 0).run()
        assertEquals("typed", mediator.value)
        val field = EditText(context)
        // The field takes focus first, so that the shown keyboard can be attributed to it.
        field.requestFocus()
        TaskRunnable(context, field, 8).run()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Robolectric's input-method shadow records whether showing the soft input was requested.
        assertTrue(shadowOf(imm).isSoftInputVisible)
    }
}
