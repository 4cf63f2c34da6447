/*
 * Bundles several unrelated posted actions into one Runnable: the integer kind selects a branch,
 * and run casts target and argument to the types that branch expects. A mismatched pair fails with
 * ClassCastException when run, not when constructed. Kinds 1 to 8 each have a branch, and any
 * other value falls through to copying a LiveData value into a MediatorLiveData.
 */
package tasks

import android.app.job.JobParameters
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import inject.ValueProvider
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.elnevik.storefrontapp.fashion.FashionAppActivity
import deferred.Completer
import base.BaseListAdapter
import providers.DeferredProvider
import providers.PendingQueue
import events.Event
import events.EventListener
import java.util.Objects

/** Runs one of several posted actions on [target] and [argument], picked by [kind]. */
class TaskRunnable(
    val target: Any?,
    val argument: Any?,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                val service = target as JobInfoSchedulerService
                val parameters = argument as JobParameters
                // false tells the scheduler not to reschedule the job.
                service.jobFinished(parameters, false)
            }
            2 -> {
                val provider = target as DeferredProvider<Any?>
                val argumentProvider = argument as ValueProvider<Any?>

                // A second call finds the delegate already replaced and fails with
                // IllegalStateException.
                check(provider.delegate === DeferredProvider.UNINITIALIZED) { "provide() can be called only once." }

                val completer: Completer<Any?>?
                synchronized(provider) {
                    // The pending completer is taken and the delegate installed under the
                    // provider's lock; the completer is completed only after the lock is released.
                    completer = provider.completer
                    provider.completer = null
                    provider.delegate = argumentProvider
                }

                // Throws NullPointerException when no completer was pending; else hands it the value.
                Objects.requireNonNull<Completer<Any?>>(completer).complete(argumentProvider)
            }
            3 -> {
                val queue = target as PendingQueue<Any?>
                val argumentProvider = argument as ValueProvider<Any?>

                synchronized(queue) {
                    val values = queue.values
                    // While values is null the provider is parked in pending; once values exists
                    // the provider is resolved with get right away and its result stored.
                    if (values == null) {
                        queue.pending.add(argumentProvider)
                    } else {
                        values.add(argumentProvider.get())
                    }
                }
            }
            4 -> {
                // Only the entry's key, the listener, is used; its value is ignored.
                val entry = target as Map.Entry<*, *>
                val event = argument as Event<Any?>
                (entry.key as EventListener<Any?>).handle(event)
            }
            5 -> {
                val toolbar = target as Toolbar
                val activity = argument as FashionAppActivity
                FashionAppActivity.onToolbarReady(toolbar, activity)
            }
            6 -> {
                val adapter = target as BaseListAdapter<Any?, *>
                val newItems = argument as List<Any?>
                BaseListAdapter.applyItems(adapter, newItems)
            }
            7 -> {
                val adapter = target as BaseListAdapter<Any?, *>
                BaseListAdapter.applyItem(adapter, argument)
            }
            8 -> {
                val context = target as Context
                val inputView = argument as View
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // SHOW_IMPLICIT marks the keyboard request as not made explicitly by the user.
                imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT)
            }
            else -> {
                val result = target as MediatorLiveData<Any?>
                val liveData = argument as LiveData<*>
                // Copies the source's current value once; LiveData.setValue must run on the main
                // thread.
                result.value = liveData.value
            }
        }
    }
}
